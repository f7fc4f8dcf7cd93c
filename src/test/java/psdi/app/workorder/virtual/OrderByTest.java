/*
 * Tests how OrderBy parses and rewrites an order-by clause, sorts real site records by it, and
 * compares two orders.
 */
package psdi.app.workorder.virtual;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import psdi.TestServer;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;

class OrderByTest
{
    @Test
    void parsesAndWritesAnOrder()
    {
        assertEquals("orgid desc, siteid", new OrderBy("orgid desc, siteid").getOrderBy());
        // Rewriting drops asc, lowercases DESC and puts a space after each comma.
        assertEquals("a, b desc", new OrderBy("a asc,b DESC").getOrderBy());
        assertEquals("", new OrderBy("").getOrderBy());
    }

    @Test
    void ordersRealRecordsWithNullsFirst() throws Exception
    {
        TestServer.sql("delete from site where siteid like 'QS%'",
                "insert into site (siteid, orgid, primarysystem) values ('QS1', 'QORG2', 'P'), ('QS2', 'QORG1', 'P'), ('QS3', 'QORG1', null)");
        MboSetRemote sites = TestServer.server().getMboSet("SITE", TestServer.user());
        sites.setWhere("siteid like 'QS%'");
        List<MboRemote> list = new ArrayList<>();
        for(int i = 0; sites.getMbo(i) != null; i++)
            list.add(sites.getMbo(i));
        StringBuilder order = new StringBuilder();
        for(Object mbo : new OrderBy("orgid, siteid desc").orderMboList(list))
            order.append(((MboRemote)mbo).getString("siteid")).append(' ');
        // orgid puts QORG1's QS2 and QS3 before QS1, and siteid desc puts QS3 ahead of QS2.
        assertEquals("QS3 QS2 QS1 ", order.toString());
        // Descending reverses the nulls-first rule, so QS3 with its null primarysystem lands last
        // at index 2.
        assertEquals("QS3", ((MboRemote)new OrderBy("primarysystem desc, siteid").orderMboList(list).get(2)).getString("siteid"));
    }

    @Test
    void comparesOrders()
    {
        OrderBy ab = new OrderBy("a, b");
        assertEquals(0, ab.compareTo("a, b"));
        // The results are fixed as asserted: 'a, b' is below 'a', 'a' is above 'a, b', an
        // ascending key is below the same key descending, and an empty order is below 'a'.
        assertEquals(-1, ab.compareTo("a"));
        assertEquals(1, new OrderBy("a").compareTo(ab));
        assertEquals(-1, new OrderBy("a").compareTo("a desc"));
        assertEquals(-1, new OrderBy("").compareTo("a"));
    }
}
