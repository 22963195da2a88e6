// A seat's place in the slot ring: still in the tournament, and the hands it has been dealt.
public final class Slot {
    public boolean active;
    public int progress;
}
