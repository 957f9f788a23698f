/*
 * Declares an empty class in the helper package, with no members.
 */
package helper;

public class OcrGraphic {

}
