// Stand-in for xercapaint's CanvasType (xercapaint is not served by any registry): the canvas sizes.
package xerca.xercapaint;

public enum CanvasType {
	SMALL, LONG, TALL, LARGE
}
