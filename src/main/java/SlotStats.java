// A seat's actions: per betting round bets/raises (pointsA), calls (pointsB) and actions (counts),
// per action code (placements), per round and code (table), and in all (total).
public final class SlotStats {
    public int[] pointsA = new int[10];
    public int[] pointsB = new int[10];
    public int[] placements = new int[10];
    public int[] counts = new int[10];
    public int[][] table = new int[6][10];
    public int total;
}
