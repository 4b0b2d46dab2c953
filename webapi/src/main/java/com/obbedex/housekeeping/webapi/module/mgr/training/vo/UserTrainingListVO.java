/*
 * Groups a training id with the list of users linked to it and a single user name, as a plain
 * holder with getters and setters.
 */
package com.obbedex.housekeeping.webapi.module.mgr.training.vo;

import java.util.List;

public class UserTrainingListVO {
    private Long trainingId;
    /**
     * Not initialised, so it stays null until setUserlist is called.
     */
    private List<TrainingUserVO> userlist;
    private String userName;

    public Long getTrainingId() {
        return trainingId;
    }

    public void setTrainingId(Long trainingId) {
        this.trainingId = trainingId;
    }

    public List<TrainingUserVO> getUserlist() {
        return userlist;
    }

    public void setUserlist(List<TrainingUserVO> userlist) {
        this.userlist = userlist;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
