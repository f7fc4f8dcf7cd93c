package psdi.mbo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import psdi.util.MXException;

/** Value lists: each domain maps external values to internal ones; one external value per internal value is its default. */
public class Translator
{
    /** Per domain, rows of {internal value, external value, "Y" when default}. */
    private final Map<String, List<String[]>> domains = new HashMap<>();

    void add(String domain, String internal, String external, boolean isDefault)
    {
        domains.computeIfAbsent(domain.toUpperCase(), d -> new ArrayList<>()).add(new String[] {internal, external, isDefault ? "Y" : "N"});
    }

    private List<String[]> rows(String domain)
    {
        return domains.getOrDefault(domain.toUpperCase(), new ArrayList<>());
    }

    /** The internal value of an external value; a value the list does not hold is returned as it is. */
    public String toInternalString(String domain, String externalValue) throws MXException
    {
        for(String[] row : rows(domain))
            if(row[1].equalsIgnoreCase(externalValue))
                return row[0];
        return externalValue;
    }

    /** The default external value of an internal value, else its first one, else the value itself. */
    public String toExternalDefaultValue(String domain, String internalValue) throws MXException
    {
        String first = null;
        for(String[] row : rows(domain))
            if(row[0].equalsIgnoreCase(internalValue))
            {
                if(row[2].equals("Y"))
                    return row[1];
                if(first == null)
                    first = row[1];
            }
        return first == null ? internalValue : first;
    }

    /** Every external value of an internal value as an SQL list, e.g. 'STOREROOM','STORE'. */
    public String toExternalList(String domain, String internalValue) throws MXException
    {
        StringBuilder list = new StringBuilder();
        for(String[] row : rows(domain))
            if(row[0].equalsIgnoreCase(internalValue))
                list.append(list.length() == 0 ? "" : ",").append(SqlFormat.literal(row[1]));
        return list.length() == 0 ? SqlFormat.literal(internalValue) : list.toString();
    }
}
