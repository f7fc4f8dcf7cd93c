/*
 * An abstract base set for specification rows. checkValueExists runs a one-off exact-match filter
 * and then puts the set back to unfiltered. getGeneratedDesc builds a description from each
 * member's generateDesc, sorts the parts by displaysequence and joins them with the asset-catalog
 * service delimiter.
 */
package psdi.app.assetcatalog;

import java.rmi.RemoteException;

import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.SqlFormat;
import psdi.server.AppService;
import psdi.util.MXException;

public abstract class SpecificationMboSet extends MboSet implements SpecificationMboSetRemote
{
	/**
	 * Holds only the function name before the parenthesis; for example, "UPPER(ALNVALUE)" would
	 * give "UPPER".
	 */
	public String dbUpper = getUpperFunction("ALNVALUE");

	/**
	 * Constructor to load mboset
	 */
	public SpecificationMboSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	public boolean checkValueExists(String attrName, String attrValue) throws RemoteException, MXException
	{
		setQbeExactMatch(true);
		setQbe(attrName, attrValue);
		// found must be read before resetQbe, and the second reset leaves the set unfiltered for
		// later callers.
		reset();
		boolean found = !isEmpty();
		resetQbe();
		setQbeExactMatch(false);
		reset();
		return found;
	}

	public abstract String whereClauseOnAttrAndValues(String aAssetAttrId[][], String linename) throws MXException, RemoteException;

	public String getGeneratedDesc() throws MXException, RemoteException
	{
		String descDelimiter = ((AssetCatalogService) ((AppService) getMboServer()).getMXServer().lookup("ASSETCATALOG")).getDescDelimiter(getUserInfo());


		SpecificationMbo objSpec = null;
		int i = 0;
		StringBuffer oldDesc = new StringBuffer("");
		int count = count();
		// The arrays are sized to the whole set, but only the first insertIndex slots are filled,
		// because rows whose desc is null are skipped.
		int seq[] = new int[count];
		String descs[] = new String[count];
		int insertIndex = 0;

		while((objSpec = (SpecificationMbo) getMbo(i)) != null)
		{
			i++;

			String desc = objSpec.generateDesc();

			if(desc == null)
			{
				continue;
			}
			else
			{
				seq[insertIndex] = objSpec.getInt("displaysequence");
				descs[insertIndex] = desc;
				insertIndex++;

				if(!oldDesc.toString().equals(""))
					oldDesc.append(", ");

				oldDesc.append(desc);
			}
		}

		// oldDesc only tells whether any description was produced; if none was, the result is
		// null.
		if(oldDesc.toString().equals(""))
			return null;

		rearrangeSeq(seq, descs, insertIndex);

		String generatedDesc = "";

		// Each part after the first is preceded by the delimiter and a space; for example, with
		// "," the parts A and B give "A, B".
		for(i = 0; i < insertIndex; i++)
		{
			if(i > 0)
				generatedDesc = generatedDesc + descDelimiter + " ";

			generatedDesc += descs[i];
		}
		return generatedDesc;
	}


	private String getUpperFunction(String colName)
	{
		String ctxUpper = SqlFormat.getUpperFunction(colName);
		ctxUpper = ctxUpper.substring(0, ctxUpper.indexOf("("));
		return ctxUpper;
	}

	/**
	 * A bubble sort in ascending seq order over the first maxValue entries that swaps desc in
	 * step; a strict > keeps ties in their order. For example, seq [3,1] with desc [X,Y] becomes
	 * [1,3] with [Y,X].
	 */
	public void rearrangeSeq(int[] seq, String[] desc, int maxValue) throws MXException, RemoteException
	{
		for(int i = maxValue - 1; i >= 0; i--)
			for(int j = 1; j <= i; j++)
				if(seq[j - 1] > seq[j])
				{
					int tempSeq = seq[j - 1];
					String tempDesc = desc[j - 1];
					seq[j - 1] = seq[j];
					desc[j - 1] = desc[j];
					seq[j] = tempSeq;
					desc[j] = tempDesc;
				}
	}
}
