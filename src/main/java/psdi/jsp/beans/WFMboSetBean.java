package psdi.jsp.beans;

/** A page's view of a set whose records go through workflow. */
public class WFMboSetBean extends MboSetBean
{
}
