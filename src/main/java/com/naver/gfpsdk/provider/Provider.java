/*
 * Runtime-retained annotation that marks a provider class with the render and creative types it
 * supports, and with its product type.
 */
package com.naver.gfpsdk.provider;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import admodel.CreativeType;
import admodel.ProductType;
import admodel.RenderType;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Provider {
    RenderType[] renderType();
    CreativeType[] creativeType();
    /**
     * An annotated class that omits this value gets BANNER.
     */
    ProductType productType() default ProductType.BANNER;
}
