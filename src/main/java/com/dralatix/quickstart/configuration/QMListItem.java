/*
 * Works out which activity class a list row opens, by trying several sources in order: a weblink
 * rule, an override from the components XML, the event's class mappings, and then the detail
 * component registered under the same name. rowBackground starts out empty.
 */
package com.dralatix.quickstart.configuration;

import android.text.TextUtils;

import com.dralatix.tools.log.QL;

public class QMListItem extends QMDetailComponent {
    public String rowBackground;

    public QMListItem() {
        rowBackground = "";
    }

    @Override
    public String getClassName() {
        // The check is case-insensitive, so a name such as "MyWebLink" matches. It sets the web
        // activity before the other rules run, and the override below can still replace it.
        if (getName().toLowerCase().contains("weblink")) {
            setClassName("com.dralatix.qmactivity.QMWebActivity");
        }
        // When the override applies, the class name of the component with the same name replaces
        // any current value, even one set by the weblink rule.
        if (shouldOverrideFromComponentsXML()) {
            QMDetailComponent component = QMDetailComponent.getDetailComponentByName(name);
            this.className = component.className;
        } else if (TextUtils.isEmpty(this.className)) {
            try {
                // This lookup only runs while className is still empty, so once a value is
                // resolved, later calls return it without looking it up again.
                QMClassMapping mapping = QMSnapEvent.CLASSMAPPINGS.classMappings.get(name);

                // A mapping whose class name is empty or "CUSTOM" is skipped, and the detail
                // component registered under the same name is used instead.
                if (mapping != null && !TextUtils.isEmpty(mapping.getClassName())
                        && !mapping.getClassName().equals("CUSTOM")) {
                    this.className = mapping.getClassName();
                } else {
                    QMDetailComponent component = QMDetailComponent.getDetailComponentByName(name);
                    if (component != null && !TextUtils.isEmpty(component.getClassName())) {
                        this.className = component.getClassName();
                    } else {
                        this.className = "";
                    }
                }
            } catch (Exception e) {
                // Any failure during the lookup leaves className as "", so the method returns ""
                // instead of throwing.
                e.printStackTrace();
                className = "";
                QL.with(this).e("Failed to get class name with name = " + name);
            }
        }
        return className;
    }
}
