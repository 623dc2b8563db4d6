/**
 * The high-score table a first run starts with: scores falling, names of at most six capital
 * letters, no awards.
 */
public interface HighScoreTable
{
    /**
     * Scores run highest first, as isHighScore and insertHighScore need.
     */
    int[] defaultScores = { 10000, 9000, 8000, 7000, 6000, 5000, 4000, 3000, 2000, 1000 };
    String[] defaultNames = { "ALICE", "BOB", "CAROL", "DAVE", "EVE", "FRANK", "GRACE", "HEIDI", "IVAN", "JUDY" };
    int[] defaultFlags = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
}
