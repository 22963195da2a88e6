// A seat's place in the seat ring: still in the tournament, and the hands it has been dealt.
public final class Slot {
    public boolean inPlay;
    /**
     * Starts at zero for a new Slot; nothing here resets or bounds it.
     */
    public int handsDealt;
}
