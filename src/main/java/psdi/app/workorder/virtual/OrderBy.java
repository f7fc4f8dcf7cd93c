package psdi.app.workorder.virtual;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
* The OrderBy object encapsulates sorting order by possibly many fields and
* their direction
*
*
*/
public class OrderBy implements Comparable, Comparator
	{

	// the object encapuslates this list of MAttribute and direction pairs
	private List attributes = null;

	/**
	* public default constructor
	*/
	public OrderBy()
		{
		}

	/**
	* public constructor given the string form of attrbutes separated by comma
	* followed by direction
	*[ [table.]attr [asc|desc] ][, ...]
	* @param orderBy String
	*/
	public OrderBy( String orderBy )
		{
		setOrderBy(orderBy);
		}

	/**
	 * Parses a string such as "wonum desc, status" into two entries: wonum descending, then status
	 * ascending. Any direction word other than "desc", or no direction, gives ascending. A null or
	 * empty string leaves no order, so a non-null list always holds at least one entry.
	 */
	public void setOrderBy( String orderBy )
		{
		if ( orderBy != null && !orderBy.equals("") )
			{
			int end, dirStart;
			boolean asc;
			String attrDir, attr, dir;

			attributes = new ArrayList();
			do {
				// first find the attr dir subsegment
				end = orderBy.indexOf(',');
				if ( end == -1 )
					{
					attrDir = orderBy;
					orderBy = null;
					}
				else
					{
					// separated by commas
					attrDir = orderBy.substring(0, end).trim();
					orderBy = orderBy.substring(end+1).trim();
					}

				// now separate the attribute and direction
				dirStart = attrDir.indexOf(' ');
				if ( dirStart == -1 )
					{
					attr = attrDir;
					asc = true;
					}
				else
					{
					attr = attrDir.substring(0, dirStart).trim();
					dir = attrDir.substring(dirStart+1).trim();
					if ( dir.equalsIgnoreCase("desc") )
						asc = false;
					else
					// assume asc as the default
						asc = true;
					}

				// keep the column and direction exactly as given, but
				// assume that direction is 'asc' unless explicitly 'desc'
				attributes.add( new OrderByDatum(attr, asc ));
			} while ( orderBy != null );
			}
		else
			// null or ""
			attributes = null;
		}

	/**
	* @return boolean  whether OrderBy has any order;
	*/
	public boolean isEmpty()
		{
		// Only a null list counts as empty, and setOrderBy never leaves an empty non-null list.
		return attributes == null;
		}

	/**
	* @return string of form:
	* [attr [asc|desc] ][, ...]
	*/
	public String getOrderBy()
		{
		Iterator it;
		String orderBy;
		OrderByDatum datum;

		// Ascending entries are written without " asc", so "wonum asc, status desc" comes back as
		// "wonum, status desc".
		if ( isEmpty() )
			return "";

		it = attributes.iterator();
		datum = (OrderByDatum) it.next();
		orderBy = datum.attrName;
		if ( !datum.asc )
			orderBy = orderBy + " desc";

		while (it.hasNext() )
			{
			datum = (OrderByDatum) it.next();
			orderBy = orderBy + ", " + datum.attrName;
			if ( !datum.asc )
				orderBy = orderBy + " desc";
			}

		return orderBy;
		}
	
	/**
	* This will order a List of MboRemotes by using the OrderBy.
	* @param list List
	* @return List list of MboRemotes given ordered the way this OrderBy
	* suggests.
	*/
	public List orderMboList( List list )
		{
		SortedSet sortedSet;
		Iterator it;

		// The given list is sorted in place and the same list is returned. With no order it is
		// returned untouched.
		if ( isEmpty() )
			return list;

		// use the TreeSet object to order the list on my behalf
		sortedSet = new TreeSet(this);
		// compare returns 0 only for the same reference, so an mbo present twice in the list is
		// kept once. Distinct mbos are never merged.
		sortedSet.addAll(list);

		// at this point the sortedSet has all the things sorted
		// so our list needs to be cleared and set with the values
		// of sortedSet
		list.clear();
		it = sortedSet.iterator();
		while ( it.hasNext() )
			list.add( it.next() );

		// now all the entries of list should be the correct order as
		// requested by my compare method
		return list;
		}

	/////////////////////////////
	// Comparator methods
	////////////////////////////
	public int compare( Object obj1, Object obj2 )
		{
		int compare, nAttrs;
		MboRemote mbo1, mbo2;
		OrderByDatum datum;
		Object data1, data2;

		if ( !(obj1 instanceof MboRemote && obj2 instanceof MboRemote) )
			throw new ClassCastException();

		if ( obj1 == obj2 )
			return 0;

		mbo1 = (MboRemote) obj1;
		mbo2 = (MboRemote) obj2;

		// A failure reading either value makes obj1 the lesser, whatever the earlier attributes
		// gave.
		try {
			nAttrs = attributes.size();
			compare = 0;
			for ( int i = 0; i < nAttrs; i++ )
				{
				datum = (OrderByDatum) attributes.get(i);

				data1 = mbo1.getMboValueData(datum.attrName).getDataAsObject();
				data2 = mbo2.getMboValueData(datum.attrName).getDataAsObject();

				// A null value sorts before any non-null value. For a desc entry the negation
				// below puts nulls last.
				if ( data1 == null )
					compare = (data2 == null) ? 0 : -1;
				else if ( data2 == null )
					compare = 1;
				else
					// attribute values are assumed to be Comparable
					compare = ((Comparable) data1).compareTo( data2 );

				if ( !datum.asc )
					compare = -compare;

				if ( compare != 0 )
					// since the comparison is already made at this point, we can
					// break out of this loop
					break;
				}

			// TreeSet.addAll will never add two objects that compare equal, so
			// distinct mbos with equal attributes are ordered by their hash code
			if ( compare == 0 )
				{
				if ( mbo1.hashCode() > mbo2.hashCode() )
					compare = 1;
				else
					// equals (but already checked for mbo1==mbo2), 
					// or mbo1 < mbo2
					compare = -1;
				}
			}
		catch ( MXException e )
			{
			// there was an error retrieving the MboValue,
			// treat the first mbo as the lesser one
			compare = -1;
			}
		catch ( RemoteException e )
			{
			// there was a problem calling getMboValueData
			// treat the first mbo as the lesser one
			compare = -1;
			}

		return compare;
		}

	/////////////////////////////
	// Comparable methods
	////////////////////////////
	public int compareTo( Object obj )
		{
		List compOrderBy;
		int nAttrs, nCompAttrs, compareTo, i;

		// A String argument is parsed with the same rules as setOrderBy and then compared.
		if ( obj instanceof String )
			return compareTo( new OrderBy((String) obj) );
		 else if ( obj instanceof OrderBy )
			{
			// we get the attribute list of the other object
			compOrderBy = ((OrderBy) obj).attributes;
			// An empty but non-null list on the other side counts as no order.
			if ( compOrderBy != null && compOrderBy.isEmpty() )
				compOrderBy = null;

			// we do a comparison based first on the length of this OrderBy
			if ( !isEmpty() && compOrderBy != null )
				{
				nAttrs = attributes.size();
				nCompAttrs = compOrderBy.size();
				// The longer OrderBy sorts first: this returns 1 when the other has more entries.
				if ( nAttrs != nCompAttrs )
					return (nCompAttrs > nAttrs) ? 1 : -1;
				
				// they are of equal length, we compare each one of them element per
				// element
				for ( i = 0; i < nAttrs; i++ )
					if ( (compareTo = ((OrderByDatum) attributes.get(i)).compareTo(compOrderBy.get(i))) != 0 )
						return compareTo;

				// if we reach here we haven't encountered any differnce, we return
				// equality
				return 0;
				}
			else if ( isEmpty() && compOrderBy == null )
				{
				// both have no order, we treat them as equal
				return 0;
				}
			// Exactly one side has no order here, and the one without order sorts first.
			return isEmpty() ? -1 : 1;
			}
		else
			throw new ClassCastException();
		}

	/**
	* OrderByDatum - an attribute name and its sort direction
	*
	*/
	class OrderByDatum implements Comparable
		{

		public String attrName;
		public boolean asc;

		public OrderByDatum( String attrName, boolean asc )
			{
			this.attrName = attrName;
			this.asc = asc;
			}

		public int compareTo( Object obj )
			{
			int compareTo;
			OrderByDatum datum;

			if ( obj instanceof OrderByDatum )
				{
				datum = (OrderByDatum) obj;
				// Names compare case-sensitively, so "WONUM" and "wonum" differ. For the same
				// name, ascending sorts before descending.
				compareTo = attrName.compareTo(datum.attrName);
				if ( compareTo == 0 )
					{
					if ( asc != datum.asc )
						// we always treat asc have higher precedence than desc
						compareTo = asc ? -1 : 1;
					}
				return compareTo;
				}
			else
				throw new ClassCastException();
			}

		} // class OrderByDatum

	} // class OrderBy
