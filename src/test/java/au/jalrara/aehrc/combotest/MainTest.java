/*
 * Runs the program on the example properties and checks that its output covers every pair of
 * values across the three example variables. It collects each test's three pairs and checks that
 * there are exactly 16 distinct pairs and that all of them match the example's values.
 */
package au.jalrara.aehrc.combotest;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class MainTest
{
    @Test
    public void exampleTestsCoverEveryPair() throws Exception
    {
        Main.main(new String[] {"example/combotest.properties"});
        List<String> lines = Files.readAllLines(Paths.get("target/output.tsv"));
        assertEquals("Browser\tOS\tLanguage", lines.get(0));
        Set<String> pairs = new HashSet<String>();
        for (String line : lines.subList(1, lines.size()))
        {
            String[] test = line.split("\t");
            // Each test line covers three pairs, one for each pair of columns.
            pairs.addAll(Arrays.asList(test[0] + "/" + test[1], test[0] + "/" + test[2], test[1] + "/" + test[2]));
        }
        // All 16 pairs of the example's values, and no other
        assertEquals(16, pairs.size());
        assertEquals(16, pairs.stream().filter(pair -> pair.matches(
            "(Firefox|Chrome|Safari)/(Linux|Windows|English|French)|(Linux|Windows)/(English|French)")).count());
    }
}
