// Stand-in for the player SDK's SubordinatedAlbum (outside code, not served): the album (course or book) a track belongs to.
package com.ximalaya.ting.android.opensdk.model.album;

public class SubordinatedAlbum {
    private long albumId;
    private String albumTitle;
    private String coverUrlSmall;
    private String coverUrlMiddle;
    private String coverUrlLarge;

    public long getAlbumId() { return albumId; }
    public void setAlbumId(long albumId) { this.albumId = albumId; }
    public String getAlbumTitle() { return albumTitle; }
    public void setAlbumTitle(String albumTitle) { this.albumTitle = albumTitle; }
    public String getCoverUrlSmall() { return coverUrlSmall; }
    public void setCoverUrlSmall(String coverUrlSmall) { this.coverUrlSmall = coverUrlSmall; }
    public String getCoverUrlMiddle() { return coverUrlMiddle; }
    public void setCoverUrlMiddle(String coverUrlMiddle) { this.coverUrlMiddle = coverUrlMiddle; }
    public String getCoverUrlLarge() { return coverUrlLarge; }
    public void setCoverUrlLarge(String coverUrlLarge) { this.coverUrlLarge = coverUrlLarge; }

    /** The first cover set: large, then middle, then small. */
    public String getValidCover() {
        if (coverUrlLarge != null && !coverUrlLarge.isEmpty()) return coverUrlLarge;
        if (coverUrlMiddle != null && !coverUrlMiddle.isEmpty()) return coverUrlMiddle;
        return coverUrlSmall;
    }
}
