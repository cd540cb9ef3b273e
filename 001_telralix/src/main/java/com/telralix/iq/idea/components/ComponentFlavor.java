/*
 * Expands a component whose analysis returned several matches into one flavored copy per match.
 * Each copy carries that single match and a display label derived from the match's identifier. For
 * pypi matches the label combines the package extension and qualifier, and every other format is
 * labeled "n/a".
 */
package com.telralix.iq.idea.components;

import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.clm.dto.model.ide.IdeMatchedComponent;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Represents a multi-flavored component
 */
public class ComponentFlavor extends Component {
    private String flavor;

    /**
     * Builds on the given component through the parent constructor; fromComponent is the only
     * caller here, so every flavor is tied to a source component.
     */
    private ComponentFlavor(Component component) {
        super(component);
    }

    /**
     * Process {@code Component} and return multiple {@code ComponentFlavor} entities based on the matched list
     *
     * @param component the multi-flavor component identified
     * @return list of flavors based on the matched list
     */
    public static List<ComponentFlavor> fromComponent(Component component) {
        List<ComponentFlavor> flavors = new ArrayList<>();
        // A null match list yields an empty list, and an empty match list also yields no flavors.
        if (component.getMatchList() != null) {
            for (IdeMatchedComponent ideMatchedComponent : component.getMatchList()) {
                ComponentFlavor flavor = new ComponentFlavor(component);
                flavor.setMatch(ideMatchedComponent);
                flavor.setFlavor(getFlavorFromComponentIdentifier(ideMatchedComponent.getComponentIdentifier()));
                flavors.add(flavor);
            }
        }
        return flavors;
    }

    private static String getFlavorFromComponentIdentifier(ComponentIdentifier componentIdentifier) {
        StringBuilder builder = new StringBuilder();
        // Example: extension "whl" and qualifier "py3" give "*.whl - py3", only the extension
        // gives "*.whl", and blank values for both give an empty label.
        if ("pypi".equals(componentIdentifier.getFormat())) {
            String extension = componentIdentifier.get("extension");

            if (StringUtils.isNotBlank(extension)) {
                builder.append("*.").append(extension);
            }

            String qualifier = componentIdentifier.get("qualifier");
            if (StringUtils.isNotBlank(qualifier)) {
                if (builder.length() > 0) {
                    builder.append(" - ");
                }
                builder.append(qualifier);
            }
        } else {
            builder.append("n/a");
        }
        return builder.toString();
    }

    public String getFlavor() {
        return flavor;
    }

    public void setFlavor(String flavor) {
        this.flavor = flavor;
    }
}
