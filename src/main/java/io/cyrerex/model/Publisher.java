package io.cyrerex.model;

/**
 * The leader who publishes a job: a Hunter with the share of good reviews ("0" when none).
 */
public class Publisher extends Hunter {
    /**
     * Kept as text, so parse it before any arithmetic.
     */
    private String likeRate;

    public String getLikeRate() {
        return likeRate;
    }
}
