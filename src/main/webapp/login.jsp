<%@ page import="psdi.server.MXServer, psdi.security.SecurityServiceRemote, psdi.security.UserInfo, psdi.util.MXSession" %><%
    String error = null;
    if(request.getParameter("user") != null)
        try
        {
            UserInfo ui = ((SecurityServiceRemote)MXServer.getMXServer().lookup("SECURITY")).authenticateUser(
                    request.getParameter("user"), request.getParameter("password"), false);
            session.setAttribute("MXSession", new MXSession(ui));
        }
        catch(Exception e)
        {
            error = e.getMessage();
        }
%><html><head><title>Sign in</title></head><body>
<h1>Sign in</h1>
<% if(error != null) { %><p id="error"><%= error %></p><% } %>
<% if(session.getAttribute("MXSession") != null) { %>
<p>Signed in as <%= ((MXSession)session.getAttribute("MXSession")).getUserInfo().getUserName() %>.</p>
<form action="wotrack/failrep.jsp">Work order failure report: <input name="wonum"> <input type="submit" value="Open"></form>
<p><a href="workman/calendar.jsp">Work manager calendar</a></p>
<% } %>
<form method="post">User <input name="user"> Password <input name="password" type="password"> <input type="submit" value="Sign in"></form>
</body></html>
