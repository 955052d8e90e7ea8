/*
 * Checks the Random helpers over 2000 draws each. Ints stay in an inclusive range and doubles in a
 * half-open one, whichever order the bounds come in. percentChance is always true at 100 and never
 * true at 0 or below. Weighted selection never picks an item with zero weight.
 */
package net.elravel.random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class RandomTest {

    private static RandomSelection chance(final double percent) {
        return new RandomSelection() {
            @Override
            public double getPercentChance() {
                return percent;
            }
        };
    }

    @Test
    public void numbersStayInTheirInclusiveRangeWhicheverOrderTheBoundsCome() {
        Set<Integer> ints = new HashSet<Integer>();
        for (int i = 0; i < 2000; i++) {
            ints.add(Random.randomInt(5, 3));
            double d = Random.randomDouble(2.0, 1.0);
            assertTrue(d >= 1.0 && d < 2.0);
            assertTrue(Random.percentChance(100));
            assertFalse(Random.percentChance(0));
            assertFalse(Random.percentChance(-1));
            int index = Random.randomIndex(new Object[4]);
            assertTrue(index >= 0 && index < 4);
        }
        // Over 2000 draws from three values every value is expected to appear, so both bounds 3
        // and 5 must be reachable.
        assertEquals(new HashSet<Integer>(Arrays.asList(3, 4, 5)), ints);
    }

    @Test
    public void weightedSelectionPicksOnlyItemsWithAChance() {
        RandomSelection never = chance(0);
        RandomSelection always = chance(100);
        Set<Integer> indexes = new HashSet<Integer>();
        for (int i = 0; i < 2000; i++) {
            RandomSelection picked = Random.selectRandom(never, always);
            assertTrue(picked == always);
            // With weights 0, 50 and 50, index 0 must never appear, and both others are expected
            // over 2000 draws.
            indexes.add(Random.selectRandomIndex(3, new double[]{0, 50, 50}));
        }
        assertTrue(indexes.containsAll(Arrays.asList(1, 2)));
        assertFalse(indexes.contains(0));
    }
}
