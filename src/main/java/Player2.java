// A seat at the poker table: its chips, whether it is eliminated, and its Slot (seats[its own seat]).
public final class Player2 {
    public int chips;
    public boolean eliminated;
    /**
     * Sized for eight seats; Screen.setup fills only the entry at the player's own seat.
     */
    public Slot[] seats = new Slot[8];
}
