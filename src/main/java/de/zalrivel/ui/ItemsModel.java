package de.zalrivel.ui;

/**
 * One row of the drawer list; a row without a first text is a section header.
 */
public class ItemsModel {
    private final String firstText;
    private final String categorieName;
    private final String url;
    private final int cellType;

    public ItemsModel(String firstText, String categorieName, String url, int cellType) {
        this.firstText = firstText;
        this.categorieName = categorieName;
        this.url = url;
        this.cellType = cellType;
    }

    public String getFirstText() {
        return firstText;
    }

    public String getCategorieName() {
        return categorieName;
    }

    public String getUrl() {
        return url;
    }

    public int getCellType() {
        return cellType;
    }
}
