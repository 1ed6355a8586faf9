// Stand-in for the player SDK's PlayableModel (outside code, not served): the id and kind of a playable item.
package com.ximalaya.ting.android.opensdk.model;

public class PlayableModel {
    private long dataId;
    private String kind;
    private int lastPlayedMills;

    public long getDataId() { return dataId; }
    public void setDataId(long dataId) { this.dataId = dataId; }
    public String getKind() { return kind; }
    public void setKind(String kind) { this.kind = kind; }
    public int getLastPlayedMills() { return lastPlayedMills; }
    public void setLastPlayedMills(int lastPlayedMills) { this.lastPlayedMills = lastPlayedMills; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PlayableModel)) return false;
        PlayableModel other = (PlayableModel) o;
        return dataId == other.dataId && (kind == null ? other.kind == null : kind.equals(other.kind));
    }

    @Override
    public int hashCode() { return (int) (dataId ^ (dataId >>> 32)); }
}
