/*
 * Carries one officialPost string given to the constructor, with no setter.
 */
package io.cyrerex.otto;

public class LevelCheckedEvent {

    private String officialPost;

    public LevelCheckedEvent(String officialPost) {
        this.officialPost = officialPost;
    }

    public String getOfficialPost() {
        return officialPost;
    }
}
