<%@ page import="psdi.jsp.util.SAContext, psdi.jsp.beans.MboSetBean, psdi.jsp.common.LookupState" %><%
    // Test page: asks the date lookup for the calendar view's default date, as a calling page would.
    SAContext sa = SAContext.get(request);
    MboSetBean view = (MboSetBean)sa.getValue("calendarview");
    sa.putValue("lookup_State", new LookupState(view, "viewdate", "DEFAULT"));
%>default=<%= view.getDefaultValue("viewdate") %> value=<%= view.getMbo().getString("viewdate") %>
