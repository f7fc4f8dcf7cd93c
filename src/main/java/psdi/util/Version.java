/*
 * Holds this server build's version numbers as constants. Static getters return them singly or as
 * one string, and main prints the product name with that string.
 */
package psdi.util;

public class Version
{
    public static final String productName = "MAXIMO Application Server";
    public static final String majorVersion = "5";
    public static final String minorVersion = "2";
    public static final String build = "09";
    public static final String DBBuild = "V520-14";
    public static final String patchBuild = "637";
    public static final String lastReleaseDBbuild = "V510-38";

    public Version()
    {
    }

    /**
     * Returns a literal that spells out majorVersion.minorVersion.build, patchBuild and DBBuild
     * rather than joining the fields, so editing a constant also needs the matching literal edited
     * here and in the getters below.
     */
    public static String getString()
    {
        return "5.2.09 Build 637, DB Build V520-14";
    }

    public static String getDBBuildString()
    {
        return "V520-14";
    }

    public static String getlastRelDBBuildString()
    {
        return "V510-38";
    }

    public static String getBuildString()
    {
        return "09";
    }

    public static String getPatchBuildString()
    {
        return "637";
    }

    public static void main(String args[])
    {
        System.out.println("\n" + productName + " " + getString() + "\n");
    }
}
