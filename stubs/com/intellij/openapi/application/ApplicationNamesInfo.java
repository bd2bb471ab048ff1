// Stand-in for the host platform's ApplicationNamesInfo: the name of the program that loads the
// licence dialog. The host names itself with the system property "product.name".
package com.intellij.openapi.application;

public class ApplicationNamesInfo {
    private static final ApplicationNamesInfo instance = new ApplicationNamesInfo();

    public static ApplicationNamesInfo getInstance() {
        return instance;
    }

    public String getFullProductName() {
        return System.getProperty("product.name", "Graph Editor");
    }
}
