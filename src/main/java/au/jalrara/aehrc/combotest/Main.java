/*
 * Reads a properties file with JDBC settings, a test strength and input and output paths, then
 * loads a tab-separated input file whose first line names the variables and whose later lines hold
 * candidate values in the matching columns. Each column's non-empty values become one array, and
 * the names, arrays and settings are passed to ComboTester, whose go method is called last.
 */
package au.jalrara.aehrc.combotest;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class Main
{
    private static final String DRIVER_PROPERTY = "jdbc.driver";
    private static final String URL_PROPERTY = "jdbc.url";
    private static final String USERNAME_PROPERTY = "jdbc.username";
    private static final String PASSWORD_PROPERTY = "jdbc.password";
    private static final String INPUT_FILE_PROPERTY = "input.file";
    private static final String OUTPUT_FILE_PROPERTY = "output.file";
    private static final String STRENGTH_PROPERTY = "test.strength";

    public static void main(String[] args) throws IOException, ClassNotFoundException, SQLException
    {
        // Read properties from the file given as first argument
        Properties properties = new Properties();
        // With no argument this throws ArrayIndexOutOfBoundsException before anything else runs.
        FileInputStream inputStream = new FileInputStream(args[0]);
        properties.load(inputStream);
        inputStream.close();
        String driver = properties.getProperty(DRIVER_PROPERTY);
        String url = properties.getProperty(URL_PROPERTY);
        String username = properties.getProperty(USERNAME_PROPERTY);
        String password = properties.getProperty(PASSWORD_PROPERTY);
        // A missing strength property gives parseInt a null, which throws NumberFormatException.
        int strength = Integer.parseInt(properties.getProperty(STRENGTH_PROPERTY));
        String outputFile = properties.getProperty(OUTPUT_FILE_PROPERTY);

        // Load input file into memory
        File inputFile = new File(properties.getProperty(INPUT_FILE_PROPERTY));
        List<String> lines = new ArrayList<String>();
        String line;
        BufferedReader reader = new BufferedReader(new FileReader(inputFile));
        while ((line = reader.readLine()) != null)
        {
            lines.add(line);
        }
        reader.close();

        // Process the input file and prepare data
        String[] variableNames = lines.get(0).split("\t");
        // Java forbids generic array creation, so a raw array of lists is used, one list per
        // header column.
        List<String>[] lists = new List[variableNames.length];
        for (int variableIndex=0; variableIndex<variableNames.length; variableIndex++)
        {
            lists[variableIndex] = new ArrayList<String>();
        }
        // Starting at 1 skips the header row.
        for (int rowIndex=1; rowIndex<lines.size(); rowIndex++)
        {
            String[] splitLine = lines.get(rowIndex).split("\t");
            for (int variableIndex=0; variableIndex<variableNames.length; variableIndex++)
            {
                // Each column's values are collected independently: with header "a\tb\tc", row
                // "x\t\tz" adds x to a and z to c, while "x\t\t" splits to just ["x"] because
                // trailing empties are dropped. Cells beyond the header width are ignored.
                if (splitLine.length > variableIndex && splitLine[variableIndex].length() > 0)
                {
                    lists[variableIndex].add(splitLine[variableIndex]);
                }
            }
        }
        // The arrays may differ in length, one per variable.
        String[][] valueLists = new String[variableNames.length][];
        for (int variableIndex=0; variableIndex<variableNames.length; variableIndex++)
        {
            valueLists[variableIndex] = lists[variableIndex].toArray(new String[0]);
        }

        // Create tester and use it
        ComboTester tester = new ComboTester(url, username, password, driver, variableNames, valueLists,
            strength, outputFile);
        tester.go();
    }
}
