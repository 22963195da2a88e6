// A seat at the poker table: its chips, whether it is out, and its record in ScoreTracker's slot ring.
public final class Player2 {
    public int points;
    public boolean finished;
    public Slot[] slots = new Slot[8];
}
