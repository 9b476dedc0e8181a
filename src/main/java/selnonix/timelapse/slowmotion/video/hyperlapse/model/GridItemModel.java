/*
 * Plain holder pairing a file path with a selection flag for one grid cell, unselected by default.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.model;

public class GridItemModel {
    public  String path ;
    public boolean isSelected = false;
}
