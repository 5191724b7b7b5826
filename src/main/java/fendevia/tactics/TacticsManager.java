package fendevia.tactics;

/**
 * The ad-unlock tactics the chapter fee request reports: the tactics id and the chapter it starts
 * from. Ad unlocking is not part of this program, so none is set.
 */
public class TacticsManager {
    private static final TacticsManager sInstance = new TacticsManager();
    private int abAdTacticsIncrId;
    private String startChapterId = "";

    public static TacticsManager getInstance() {
        return sInstance;
    }

    public int getAbAdTacticsIncrId() {
        return abAdTacticsIncrId;
    }

    public String getStartChapterId() {
        return startChapterId;
    }
}
