<%@ page import="psdi.jsp.app.workman.WorkDateLookup, java.util.Calendar, java.text.DateFormatSymbols" %>
<jsp:useBean id="calendar" class="psdi.jsp.beans.CalendarBean" scope="session"/><%
    if(WorkDateLookup.handleRequest(pageContext))
        return;
    int year = calendar.getYear();
    int month = calendar.getMonth();
    Calendar first = Calendar.getInstance();
    first.clear();
    first.set(year, month, 1);
    String[] months = new DateFormatSymbols().getMonths();
    Object message = session.getAttribute("MXMessage");
    session.removeAttribute("MXMessage");
%><html><head><title>Choose a date</title></head><body>
<h1>Choose a date</h1>
<% if(message != null) { %><p id="message"><%= message %></p><% } %>
<p><a href="?increment=-1">&lt;</a> <span id="month"><%= months[month] %> <%= year %></span> <a href="?increment=1">&gt;</a></p>
<form><input type="hidden" name="updatecal" value="1">Year <input name="year" value="<%= year %>">
Month <select name="month"><% for(int m = 0; m < 12; m++) { %><option value="<%= m %>"<%= m == month ? " selected" : "" %>><%= months[m] %></option><% } %></select>
<input type="submit" value="Go"></form>
<p><% for(int d = 1; d <= first.getActualMaximum(Calendar.DAY_OF_MONTH); d++) { %><a href="?select=<%= year %>;<%= month %>;<%= d %>"><%= d %></a> <% } %></p>
<p><a href="?cancel=cancel">Cancel</a></p>
</body></html>
