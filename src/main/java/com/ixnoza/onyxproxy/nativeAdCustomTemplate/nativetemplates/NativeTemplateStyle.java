package com.ixnoza.onyxproxy.nativeAdCustomTemplate.nativetemplates;

/**
 * Style applied to a TemplateView; the default one keeps the template's own look.
 */
public class NativeTemplateStyle {

    public static class Builder {
        public NativeTemplateStyle build() {
            return new NativeTemplateStyle();
        }
    }
}
