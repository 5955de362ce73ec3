/*
 * Pairs a Topic with a JDDetail and an Expand value. Each getter returns the stored reference, and
 * BaseDoc.toString prints the non-null ones through their own toString.
 */
package io.cyrerex.model;

import io.cyrerex.model.base.BaseDoc;

public class TopicAndJD extends BaseDoc {
    private Topic topic;
    private JDDetail job;
    private Expand expand;

    public Topic getTopic() {
        return topic;
    }

    public void setTopic(Topic topic) {
        this.topic = topic;
    }

    public JDDetail getJob() {
        return job;
    }

    public void setJob(JDDetail job) {
        this.job = job;
    }

    public Expand getExpand() {
        return expand;
    }

    public void setExpand(Expand expand) {
        this.expand = expand;
    }
}
