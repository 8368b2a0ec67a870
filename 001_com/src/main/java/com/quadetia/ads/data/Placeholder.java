/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.quadetia.ads.data;

class Placeholder {

}
