/*
 * Checks Utils' search matching, which ignores case and accents, and its duration formatting.
 */
package br.com.melvemex.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UtilsTest {

    @Test
    public void searchTextCompareIgnoresCaseAndAccents() {
        assertTrue(Utils.searchTextCompare("Oração da Manhã", "ORACAO"));
        assertTrue(Utils.searchTextCompare("Louvor", "lóuvor"));
        assertFalse(Utils.searchTextCompare("Louvor", "culto"));
    }

    @Test
    public void convertMillisecondsToHMmSsShowsHoursOnlyWhenThereAreAny() {
        // 125000 ms is 2 min 5 s, giving 02:05; 3661000 ms is 1 h 1 min 1 s, giving 1:01:01.
        assertEquals("02:05", Utils.convertMillisecondsToHMmSs(125000));
        assertEquals("1:01:01", Utils.convertMillisecondsToHMmSs(3661000));
    }
}
