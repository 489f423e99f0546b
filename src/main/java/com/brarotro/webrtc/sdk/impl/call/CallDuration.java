/*
 * Timestamps one call's lifecycle: the start is taken at construction, and establishment and end
 * are stamped by the setCall methods. duration() measures whole seconds from establishment to end,
 * or to now while the call is ongoing; join is an alias for establishment.
 */
package com.brarotro.webrtc.sdk.impl.call;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class CallDuration {
    private Date startTime;
    private Date establishTime;
    private Date endTime;

    CallDuration() {
        setStartTime(new Date());
    }

    /**
     * Truncates: established and then ended 65,900 ms later gives 65 seconds. It needs
     * establishTime to be set.
     */
    private int getDurationInSeconds(Date endTime) {
        return (int) TimeUnit
                .MILLISECONDS
                .toSeconds(endTime.getTime() - establishTime.getTime());
    }

    private void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    private void setEstablishTime(Date establishTime) {
        this.establishTime = establishTime;
    }

    private void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public int duration() {
        // A call never established, including one that ended before connecting, counts as zero.
        if (establishTime == null) {
            return 0;
        }

        // endTime is not set so it is an ongoing call
        if (endTime == null) {
            return getDurationInSeconds(new Date());
        }

        return getDurationInSeconds(endTime);
    }

    public Date getEndTime() {
        return endTime;
    }

    public Date getEstablishTime() {
        return establishTime;
    }

    public Date getJoinTime() {
        return getEstablishTime();
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setCallEnded() {
        setEndTime(new Date());
    }

    public void setCallEstablished() {
        setEstablishTime(new Date());
    }

    public void setCallJoined() {
        setCallEstablished();
    }
}
