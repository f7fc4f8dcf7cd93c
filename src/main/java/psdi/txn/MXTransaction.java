package psdi.txn;

import java.util.ArrayList;
import java.util.List;

/** The sets that are saved together, in one database transaction, by the next save of any of them. */
public class MXTransaction
{
    private final List<Object> sets = new ArrayList<>();

    public List<Object> getSets()
    {
        return sets;
    }

    public void add(Object set)
    {
        if(!sets.contains(set))
            sets.add(set);
    }
}
