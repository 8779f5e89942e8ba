/*
 * Generates a table of test cases in which every combination of values for each chosen number of
 * variables (the strength) appears in at least one row. The constructor opens a JDBC connection,
 * and go() builds a temporary table named uncovered with one row for each combination still to
 * cover. It then repeatedly takes an uncovered row and fills that row's missing variables one at a
 * time with the value that matches the most remaining rows. After each such test it deletes every
 * row the test covers and writes the test as a tab-separated line.
 */
package au.jalrara.aehrc.combotest;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class ComboTester
{
    private Connection connection;
    private String[] variableNames;
    private String[][] valueLists;
    private int strength;
    private String outputFile;

    public ComboTester(String url, String username, String password, String driver, String[] variableNames,
        String[][] valueLists, int strength, String outputFile) throws ClassNotFoundException, SQLException
    {
        // Loading the driver class by name registers it, so DriverManager can find it for the URL.
        Class.forName(driver);
        connection = DriverManager.getConnection(url, username, password);
        this.variableNames = variableNames;
        this.valueLists = valueLists;
        this.strength = strength;
        this.outputFile = outputFile;
    }

    public void go() throws IOException, SQLException
    {
        // A row per combination to cover, null where it leaves a variable out
        String create = "CREATE TABLE uncovered (v0 VARCHAR(255)";
        String insert = "INSERT INTO uncovered VALUES (?";
        // A variable matches when the row leaves it out or equals the bound value, so binding a
        // full test matches every combination that test covers.
        String covered = " FROM uncovered WHERE (v0 IS NULL OR v0 = ?)";
        for (int variableIndex=1; variableIndex<variableNames.length; variableIndex++)
        {
            create += ", v" + variableIndex + " VARCHAR(255)";
            insert += ", ?";
            covered += " AND (v" + variableIndex + " IS NULL OR v" + variableIndex + " = ?)";
        }
        Statement statement = connection.createStatement();
        statement.executeUpdate(create + ")");
        PreparedStatement insertStatement = connection.prepareStatement(insert + ")");
        // With three variables of 3, 2 and 2 values at strength 2, this queues 6 + 6 + 4 = 16
        // rows.
        addCombinations(insertStatement, new String[variableNames.length], 0, strength);
        // The batch has to run before the loop's first query, or the table would look empty and no
        // tests would be written.
        insertStatement.executeBatch();
        PreparedStatement count = connection.prepareStatement("SELECT COUNT(*)" + covered);
        PreparedStatement delete = connection.prepareStatement("DELETE" + covered);

        PrintWriter writer = new PrintWriter(outputFile);
        writer.println(String.join("\t", variableNames));
        ResultSet startRow;
        // Each test starts from a row that is still uncovered and then deletes it, so the table
        // shrinks on every pass and the loop ends once it is empty.
        while ((startRow = statement.executeQuery("SELECT * FROM uncovered LIMIT 1")).next())
        {
            String[] test = new String[variableNames.length];
            for (int variableIndex=0; variableIndex<test.length; variableIndex++)
            {
                test[variableIndex] = startRow.getString(variableIndex + 1);
            }
            for (int variableIndex=0; variableIndex<test.length; variableIndex++)
            {
                if (test[variableIndex] == null)
                {
                    // Variables not yet chosen are still null, and "= ?" bound to null is never
                    // true in SQL, so the count only includes rows that leave those variables out.
                    test[variableIndex] = bestValue(count, test, variableIndex);
                }
            }
            setValues(delete, test).executeUpdate();
            writer.println(String.join("\t", test));
        }
        writer.close();
        // The table is dropped and the connection closed, so each instance can run go only once.
        statement.executeUpdate("DROP TABLE uncovered");
        connection.close();
    }

    private void addCombinations(PreparedStatement insert, String[] combination, int variableIndex, int remaining)
        throws SQLException
    {
        if (remaining == 0)
        {
            setValues(insert, combination).addBatch();
            return;
        }
        // Variables are picked in increasing index order, so each set of variables is listed only
        // once, and resetting the slot to null keeps it out of the next choices.
        for (int nextIndex=variableIndex; nextIndex<combination.length; nextIndex++)
        {
            for (String value : valueLists[nextIndex])
            {
                combination[nextIndex] = value;
                addCombinations(insert, combination, nextIndex + 1, remaining - 1);
            }
            combination[nextIndex] = null;
        }
    }

    // The value that covers the most rows left, empty if none
    private String bestValue(PreparedStatement count, String[] test, int variableIndex) throws SQLException
    {
        String best = "";
        // Starting at -1 lets the first value win even if it covers nothing, and a tie keeps the
        // earlier value.
        int bestCount = -1;
        for (String value : valueLists[variableIndex])
        {
            test[variableIndex] = value;
            ResultSet result = setValues(count, test).executeQuery();
            result.next();
            if (result.getInt(1) > bestCount)
            {
                bestCount = result.getInt(1);
                best = value;
            }
        }
        return best;
    }

    private PreparedStatement setValues(PreparedStatement statement, String[] values) throws SQLException
    {
        for (int variableIndex=0; variableIndex<values.length; variableIndex++)
        {
            // JDBC parameters are 1-based and follow the column order v0, v1 and so on.
            statement.setString(variableIndex + 1, values[variableIndex]);
        }
        return statement;
    }
}
