/*
 * Records a leader, as a UserBasic, together with the long time of the read. Its text form comes
 * from BaseDoc.
 */
package io.cyrerex.model;

import io.cyrerex.model.base.BaseDoc;

public class Readed extends BaseDoc{
    private UserBasic leader;
    private long readTime;

    public UserBasic getLeader() {
        return leader;
    }

    public void setLeader(UserBasic leader) {
        this.leader = leader;
    }

    public long getReadTime() {
        return readTime;
    }

    public void setReadTime(long readTime) {
        this.readTime = readTime;
    }
}
