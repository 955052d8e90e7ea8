/*
 * Static helpers that draw random numbers from Math.random: integer and long values in an
 * inclusive range, doubles in a half-open range, percent rolls, and weighted picks. In a weighted
 * pick, each RandomSelection's percent chance claims the next consecutive slice of 0 to 100, and
 * one roll is matched against those slices. Either bound may be given first, because each range
 * helper swaps them when they are reversed.
 */
package net.elravel.random;

import java.util.Arrays;
import java.util.Collection;

public class Random {

    public static int randomInt(int a, int b) {
        if (b < a) {
            int temp = b;
            b = a;
            a = temp;
        }
        // The bound is raised by one so that the truncating cast can land on it; for randomInt(1,
        // 6), b becomes 7, the product lies in [0, 6), the cast gives 0..5, and adding a gives
        // 1..6.
        b++;
        return (int) (Math.random() * (b - a)) + a;
    }

    public static long randomLong(long a, long b) {
        // One past the larger bound, so that truncation reaches it.
        return (long) randomDouble(Math.min(a, b), Math.max(a, b) + 1);
    }

    public static double randomDouble(double a, double b) {
        if (b < a) {
            double temp = b;
            b = a;
            a = temp;
        }
        // randomDouble(0.0, 100.0) returns a value in [0.0, 100.0).
        double result = (Math.random() * (b - a)) + a;
        if (result > b) {
            result = b;
        }

        return result;
    }

    public static boolean percentChance(int percent) {
        // Each of 1..100 is equally likely, so percent 25 is true for 25 of the 100 values; 0 is
        // never true and 100 or more is always true.
        return randomInt(1, 100) <= percent;
    }

    public static boolean percentChance(double percent) {
        return randomDouble(0.0, 100.0) <= percent;
    }

    public static int randomIndex(Object[] obj) {
        return randomInt(0, obj.length - 1);
    }

    public static int randomIndex(int size) {
        return randomInt(0, size - 1);
    }

    /**
     * The first indexAmount weights are used, so percentages needs at least that many entries;
     * with {30, 50} a roll of 40 returns 1 and a roll of 90 matches no slice and returns -1.
     */
    public static int selectRandomIndex(int indexAmount, double[] percentages) {
        IndexedSelection[] selections = new IndexedSelection[indexAmount];

        for (int i = 0; i < indexAmount; i++) {
            selections[i] = new IndexedSelection(i, percentages[i]);
        }

        IndexedSelection sel = selectRandom(selections);

        if (sel == null) {
            return -1;
        }

        return sel.getIndex();
    }

    public static <T extends RandomSelection> T selectRandom(Collection<T> selections) {
        double rand = randomDouble(0.0, 100.0);

        double curPercent = 0;
        for (T selection : selections) {
            double prevPercent = curPercent;
            double percent = selection.getPercentChance();
            curPercent += percent;

            // Both ends are inclusive, and earlier items are checked first, so a roll of exactly
            // 30 with weights {30, 50} picks the first item.
            if (rand >= prevPercent && rand <= curPercent) {
                return selection;
            }

            if (curPercent > 100.0) {
                throw new RuntimeException("Percentanges add up to over 100.");
            }
        }
        return null;
    }

    public static <T extends RandomSelection> T selectRandom(T... selections) {
        return selectRandom(Arrays.asList(selections));
    }
}
