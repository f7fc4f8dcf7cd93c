<%@ page import="psdi.server.MXServer, psdi.util.MXSession, psdi.jsp.util.SAContext, psdi.jsp.beans.MboSetBean, psdi.jsp.common.LookupState, psdi.mbo.*" %><%
    MXSession mx = (MXSession)session.getAttribute("MXSession");
    if(mx == null)
    {
        response.sendRedirect("../login.jsp");
        return;
    }
    SAContext sa = SAContext.get(request);
    if(sa.getValue("labor") == null)
    {
        MboSetBean labor = new MboSetBean();
        labor.setMboSet(MXServer.getMXServer().getMboSet("LABOR", mx.getUserInfo()));
        sa.putValue("labor", labor);
        MboSetRemote views = MXServer.getMXServer().getMboSet("CALENDARVIEW", mx.getUserInfo());
        views.add();
        MboSetBean view = new MboSetBean();
        view.setMboSet(views);
        sa.putValue("calendarview", view);
    }
    MboSetBean view = (MboSetBean)sa.getValue("calendarview");
    sa.putValue("lookup_State", new LookupState(view, "viewdate", "VALUE"));
    session.setAttribute("previousURI", request.getRequestURI());
    MboSetRemote labor = ((MboSetBean)sa.getValue("labor")).getMboSet();
%><html><head><title>Work manager</title></head><body>
<h1>Work manager</h1>
<p>Date: <span id="viewdate"><%= view.getMbo().getString("viewdate") %></span>
 <a id="choose" href="workdatelookup.jsp?lPopup=1">Choose a date</a></p>
<h2>Labor</h2>
<ul><% for(int i = 0; labor.getMbo(i) != null; i++) { %><li><%= labor.getMbo(i).getString("laborcode") %></li><% } %></ul>
<p><a href="../login.jsp">Back</a></p>
</body></html>
