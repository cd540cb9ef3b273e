package com.telralix.iq.idea.components;

/**
 * Enumeration defining supported scopes for dependencies
 */
public enum ComponentScope {
    /**
     * <code>&lt;scope&gt;compile&lt;/scope&gt;</code><br/>
     */
    COMPILE("Compile", "Java"),
    /**
     * <code>&lt;scope&gt;test&lt;/scope&gt;</code><br/>
     */
    TEST("Test", "Java"),
    /**
     * <code>&lt;scope&gt;runtime&lt;/scope&gt;</code><br/>
     */
    RUNTIME("Runtime", "Java"),
    /**
     * <code>&lt;scope&gt;provided&lt;/scope&gt;</code><br/>
     */
    PROVIDED("Provided", "Java"),
    /**
     * <code>"dependencies"</code> in a <code>package.json</code><br/>
     */
    PRODUCTION("Production", "Node"),
    /**
     * <code>"devDependencies"</code> in a <code>package.json</code><br/>
     */
    DEVELOPMENT("Development", "Node"),
    /**
     * every package installed in a module's Python SDK<br/>
     */
    PYTHON_ALL("All", "Python")
    ;

    private final String displayName;
    private final String ecosystem;

    /**
     * Each constant carries a UI label and the ecosystem the scope belongs to.
     */
    ComponentScope(String displayName, String ecosystem) {
        this.displayName = displayName;
        this.ecosystem = ecosystem;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEcosystem() {
        return ecosystem;
    }

    /**
     * For example, COMPILE prints as "Compile (Java)".
     */
    @Override
    public String toString() {
        return displayName + " (" + ecosystem + ")";
    }
}
