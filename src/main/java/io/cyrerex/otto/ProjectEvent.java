/*
 * Carries a ProjectList. Unlike the other events, it extends BaseDoc, so it is Serializable and
 * its toString prints "projectlist" when the list is set.
 */
package io.cyrerex.otto;

import io.cyrerex.model.ProjectList;
import io.cyrerex.model.base.BaseDoc;

/**
 * 工作周期弹出框事件
 */
public class ProjectEvent extends BaseDoc{
    private ProjectList projectList;



    public ProjectEvent(ProjectList projectList) {
        this.projectList = projectList;
    }

    public ProjectList getProjectList() {
        return projectList;
    }

    public void setProjectList(ProjectList projectList) {
        this.projectList = projectList;
    }
}
