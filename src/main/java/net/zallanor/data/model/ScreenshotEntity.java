/*
 * Mutable list item for one screenshot: a path, a name and a select flag that starts false and is
 * flipped in place through setSelect.
 */
package net.zallanor.data.model;

/**
 * Description: 截图列表中的一张图片
 */
public class ScreenshotEntity {

    private String path;
    private String name;
    private boolean select;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
