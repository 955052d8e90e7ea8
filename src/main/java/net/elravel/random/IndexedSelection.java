/*
 * Pairs a position with a percent chance, so that selectRandomIndex can pass a plain array of
 * weights through the generic selectRandom and then recover which position won.
 */
package net.elravel.random;

class IndexedSelection implements RandomSelection {

    private final int index;
    private final double percentChance;

    public IndexedSelection(int index, double percentChance) {
        this.index = index;
        this.percentChance = percentChance;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public double getPercentChance() {
        return percentChance;
    }
}
