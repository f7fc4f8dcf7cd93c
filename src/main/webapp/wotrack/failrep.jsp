<%@ page import="psdi.server.MXServer, psdi.util.MXSession, psdi.jsp.util.SAContext, psdi.jsp.app.wotrack.*, psdi.mbo.*" %><%
    MXSession mx = (MXSession)session.getAttribute("MXSession");
    if(mx == null)
    {
        response.sendRedirect("../login.jsp");
        return;
    }
    SAContext sa = SAContext.get(request);
    WorkOrderBean rec = (WorkOrderBean)sa.getValue("rec");
    String wonum = request.getParameter("wonum");
    if(rec == null || (wonum != null && (rec.getMbo() == null || !rec.getMbo().getString("wonum").equalsIgnoreCase(wonum))))
    {
        rec = new WorkOrderBean();
        MboSetRemote orders = MXServer.getMXServer().getMboSet("WORKORDER", mx.getUserInfo());
        orders.setQbeExactMatch(true);
        orders.setQbe("wonum", wonum == null ? "" : wonum);
        rec.setMboSet(orders);
        sa.putValue("rec", rec);
    }
    String message = null;
    try
    {
        if(request.getParameter("followup") != null)
            rec.generateFollowup();
        if(request.getParameter("problemcode") != null && rec.getMbo() != null)
            rec.setValue(rec.getCurrentRow(), "problemcode", request.getParameter("problemcode"));
        if(rec.hasProblemCodeChanged())
            message = "Saved.";
        FailrepHandler.handleRequest(pageContext);
    }
    catch(Exception e)
    {
        message = e.getMessage();
    }
    MboRemote wo = rec.getMbo();
%><html><head><title>Failure report</title></head><body>
<h1>Failure report</h1>
<% if(message != null) { %><p id="message"><%= message %></p><% } %>
<% if(wo == null) { %>
<p>No work order <%= wonum == null ? "" : wonum %>.</p>
<% } else { %>
<p>Work order <span id="wonum"><%= wo.getString("wonum") %></span>, problem code <span id="problemcode"><%= wo.getString("problemcode") %></span></p>
<form method="post" action="?wonum=<%= wo.getString("wonum") %>">Problem code <input name="problemcode"> <input type="submit" value="Report"></form>
<form method="post" action="?wonum=<%= wo.getString("wonum") %>"><input type="submit" name="followup" value="Create follow-up"></form>
<% } %>
<p><a href="../login.jsp">Back</a></p>
</body></html>
