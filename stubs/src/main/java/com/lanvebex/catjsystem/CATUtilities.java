package com.lanvebex.catjsystem;

import java.io.File;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Stand-in for the maker's framework class CATUtilities: file look-ups along a
 * File.pathSeparator-separated list of install folders.
 */
public class CATUtilities
{
    /**
     * Gives relativePath under the first entry of pathList that holds it, else null.
     */
    public static File searchFile(String pathList, String relativePath)
    {
        StringTokenizer entries = new StringTokenizer(pathList, File.pathSeparator);
        while (entries.hasMoreTokens())
        {
            File file = new File(entries.nextToken(), relativePath);
            if (file.exists())
                return file;
        }
        return null;
    }

    /**
     * Gives the files with the given extension in relativeFolder under every entry of pathList.
     */
    public static File[] searchFiles(String pathList, String relativeFolder, String extension)
    {
        Vector found = new Vector();
        StringTokenizer entries = new StringTokenizer(pathList, File.pathSeparator);
        while (entries.hasMoreTokens())
        {
            File[] files = new File(entries.nextToken(), relativeFolder).listFiles();
            for (int i = 0; files != null && i < files.length; i++)
            {
                if (files[i].isFile() && files[i].getName().endsWith("." + extension))
                    found.addElement(files[i]);
            }
        }
        File[] result = new File[found.size()];
        found.copyInto(result);
        return result;
    }
}
