/*
 * Paints a determinate progress bar for an ImageProgressBar owner. Each read and draw step goes
 * through a private static helper that links a CallSite on first use through one shared bootstrap
 * handle. The helper caches that site, or the LinkageError from linking it, in a slot of
 * Linkage.cells, and invokes it with an exact signature. paintDeterminate works out the inner bar
 * area from two sizes minus four inset values, gets a fill length, and sets the color. It then
 * picks one of three fill calls by bar orientation and component orientation, and paints the
 * string last when that flag is set. fillRectangle either fills a plain rectangle or draws a
 * scaled image inside a translate / translate-back pair on the same Graphics2D.
 */
package jaltebex;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.swing.JComponent;
import javax.swing.JProgressBar;
import javax.swing.plaf.basic.BasicProgressBarUI;

/**
 * Swing UI delegate whose only override is paintDeterminate; the indeterminate path and everything
 * else come from BasicProgressBarUI.
 */
class CustomProgressBarUI extends BasicProgressBarUI {
	/**
	 * Set once at construction and passed as the argument to most helper calls in paintDeterminate
	 * and fillRectangle, so those calls depend on it being non-null.
	 */
	final ImageProgressBar owner;

	/**
	 * Kept private so instances are built only through the two-argument constructor below.
	 */
	private CustomProgressBarUI(ImageProgressBar owner) {
		this.owner = owner;
	}

	// Entry point used by the owner; the second argument is not used.
	CustomProgressBarUI(ImageProgressBar owner, mizI unused) {
		// Delegates so the owner field is assigned in one place.
		this(owner);
	}

	// Paints the filled part of the bar with the owner's image, or falls back to the default painting when there is none.
	@Override
	protected void paintDeterminate(Graphics graphics, JComponent component) {
		// A context that is not Graphics2D returns before any painting, so neither the image path
		// nor the default painting runs for it.
		if (!(graphics instanceof Graphics2D))
			return;
		// A null result sends painting through a call site that takes this UI, the graphics and
		// the component. The return stops the image path from also running.
		if (imageOf(owner) == null) {
			superPaintDeterminate(this, graphics, component);
			return;
		}
		Insets insets = insetsOf(owner);
		// Inner width is the total minus the two side insets. For example, if widthOf gives 200
		// and leftOf and rightOf give 2 each, remainder is 196. Large insets can make it zero or
		// negative, and nothing here clamps it.
		int remainder = widthOf(owner) - (leftOf(insets) + rightOf(insets));
		// Same subtraction vertically. For example, 20 minus top 3 and bottom 3 gives an inner
		// height of 14.
		int currentBarHeight = heightOf(owner) - (topOf(insets) + bottomOf(insets));
		// The fill length comes from a call site typed (Object, Object, int, int)int that gets
		// this UI, the insets and both inner sizes. Every branch below uses the result as the
		// filled extent.
		int currentProgressLength = barLengthOf(this, insets, remainder, currentBarHeight);
		Graphics2D g = (Graphics2D) graphics;
		// The color is set before any fill, so the plain fillRect fallback inside fillRectangle
		// draws in it.
		setColor(g, colorOf(owner));
		// Any orientation other than HORIZONTAL takes the vertical branch, which anchors the fill
		// at the bottom. With a top inset of 3, an inner height of 100 and a length of 40, y is 3
		// + 100 - 40 = 63 and the fill spans 63 to 103, which is the bottom of the inner area. The
		// width passed is the full inner width.
		if (orientationOf(owner) != JProgressBar.HORIZONTAL)
			fillRectangleVertical(this, leftInsetAt(insets), topInsetAlt(insets) + currentBarHeight - currentProgressLength, remainder, currentProgressLength, g);
		else
			if (isLeftToRight(componentOrientationOf(component)))
				invokeFillRectangle(this, leftInsetOf(insets), topInsetOf(insets), currentProgressLength + rightInsetOf(insets), currentBarHeight, g);
			else
				fillRectangleFlipped(this, remainder + rightInsetAt(insets) - currentProgressLength, topInsetAt(insets), currentProgressLength, currentBarHeight, g);
		// The string is painted after the fill, so it lands on top of it. It gets the inner box,
		// the fill length and the insets object.
		if (isStringPainted(progressBarOf(this)))
			paintStringOf(this, graphics, leftInsetFor(insets), topInsetFor(insets), remainder, currentBarHeight, currentProgressLength, insets);
	}

	// Fills the given area with the owner's image scaled to fit, or with the current color when there is no image.
	private void fillRectangle(int x, int y, int width, int height, Graphics2D g) {
		// The image is fetched again through its own call site (cell 31) rather than passed in.
		// The scale and draw steps below fetch it three more times through cells 34, 36 and 40.
		if (imageOfFill(owner) == null)
			fillRect(g, x, y, width, height);
		else {
			// This is floating-point division, so an image width of 0 gives Infinity (or NaN when
			// width is also 0) instead of an exception. For example, a width of 50 over an image
			// width of 100 gives 0.5.
			double scaleX = (double) width / imageWidthOf(imageOfBar(owner));
			// Same ratio vertically. For example, a height of 14 over an image height of 28 gives
			// 0.5, so the image is squeezed or stretched to exactly fill the rectangle.
			double scaleY = (double) height / imageHeightOf(imageOfScale(owner));
			AffineTransform transform = scaleTransform(scaleX, scaleY);
			// The scale transform has no offset, so the Graphics is shifted to (x, y) first and
			// the image's origin lands at the rectangle's corner.
			translateGraphics(g, x, y);
			// A null observer is passed and the boolean result is ignored.
			drawImage(g, imageOfTexture(owner), transform, null);
			// This undoes the shift on the shared Graphics2D so the string painting and later
			// painting are not offset. It is skipped if the draw call throws.
			translateBack(g, -x, -y);
		}
	}

	/**
	 * Template for every helper below. It reads its own slot in Linkage.cells, and on first use
	 * links a CallSite by calling the bootstrap with a lookup, a name and the exact MethodType. It
	 * stores either the site or the LinkageError, then invokes the target with invokeExact.
	 */
	static private BufferedImage imageOf(Object p0) {
		Linkage linkage;
		linkage = Linkage.cells.get(0);
		if (linkage == null)
			try {
				// Two threads may both link this slot at once. keep stores only the first result,
				// and both callers then use that one.
				linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", imageType()), null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(0, null, error);
			}
		try {
			// invokeExact needs the call's static types to match imageType exactly: one Object
			// argument and a BufferedImage cast on the result. Changing the cast or the argument
			// type would throw WrongMethodTypeException at run time.
			return (BufferedImage) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
		} catch (Throwable throwable) {
			// Whatever the target or a cached linkage failure throws, checked or not, leaves this
			// method unchanged and unwrapped.
			throw Linkage.pass(throwable);
		}
	}

	/**
	 * The bootstrap handle lives in slot 1 like any call site. A ReflectiveOperationException from
	 * findStatic is turned into the matching LinkageError by failure, so later calls rethrow the
	 * same error.
	 */
	static private MethodHandle bootstrapHandle() {
		Linkage linkage;
		linkage = Linkage.cells.get(1);
		if (linkage == null)
			try {
				linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(CallBootstrap.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException exception) {
				linkage = Linkage.keep(1, null, Linkage.failure(exception));
			} catch (LinkageError error) {
				linkage = Linkage.keep(1, null, error);
			}
		return (MethodHandle) linkage.get();
	}

	/**
	 * findStatic needs the bootstrap method to have exactly this type: three Object parameters
	 * returning Object. These match the lookup, name and type that Linkage.site passes.
	 */
	static private MethodType bootstrapType() {
		Class<?>[] parameterTypes;
		parameterTypes = new Class<?>[] { Object.class, Object.class, Object.class };
		return MethodType.methodType(Object.class, parameterTypes);
	}

	/**
	 * Each type factory builds a new MethodType per call, but only while a slot is still empty, so
	 * after linking it is not called again.
	 */
	static private MethodType imageType() {
		Class<?>[] parameterTypes;
		parameterTypes = new Class<?>[] { Object.class };
		return MethodType.methodType(BufferedImage.class, parameterTypes);
	}

	/**
	 * Slot 2 is a void call site with three Object arguments. There is no return value to cast, so
	 * invokeExact's type is fixed by the three Object arguments alone.
	 */
	static private void superPaintDeterminate(Object p0, Object p1, Object p2) {
		Linkage linkage;
		linkage = Linkage.cells.get(2);
		if (linkage == null)
			try {
				linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidThreeObjectsType()), null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(2, null, error);
			}
		try {
			((CallSite) linkage.get()).getTarget().invokeExact(p0, p1, p2);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	static private MethodType voidThreeObjectsType() {
		Class<?>[] parameterTypes;
		parameterTypes = new Class<?>[] { Object.class, Object.class, Object.class };
		return MethodType.methodType(void.class, parameterTypes);
	}

	/**
	 * Slot 3 returns an Insets. paintDeterminate passes this object to the inset helpers and to
	 * the string painting.
	 */
	static private Insets insetsOf(Object p0) {
		Linkage linkage;
		linkage = Linkage.cells.get(3);
		if (linkage == null)
			try {
				linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", insetsType()), null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(3, null, error);
			}
		try {
			return (Insets) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	static private MethodType insetsType() {
		Class<?>[] parameterTypes;
		parameterTypes = new Class<?>[] { Object.class };
		return MethodType.methodType(Insets.class, parameterTypes);
	}

	/**
	 * Slot 4 is the first of many single-Object, int-returning sites. They share intObjectType but
	 * each has its own slot, so each links and caches separately.
	 */
	static private int widthOf(Object p0) {
		Linkage linkage;
		linkage = Linkage.cells.get(4);
		if (linkage == null)
			try {
				linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intObjectType()), null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(4, null, error);
			}
		try {
			return (int) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	/**
	 * The MethodType (Object)int shared by every helper that reads one int, including the inset,
	 * size, orientation and image-size helpers.
	 */
	static private MethodType intObjectType() {
		Class<?>[] parameterTypes;
		parameterTypes = new Class<?>[] { Object.class };
		return MethodType.methodType(int.class, parameterTypes);
	}

	/**
	 * Slot 5, an int read from the insets object.
	 */
	static private int leftOf(Object p0) {
		Linkage linkage;
		linkage = Linkage.cells.get(5);
		if (linkage == null)
			try {
				linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intObjectType()), null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(5, null, error);
			}
		try {
			return (int) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	/**
	 * Slot 6, an int read from the insets object.
	 */
	static private int rightOf(Object p0) {
		Linkage linkage;
		linkage = Linkage.cells.get(6);
		if (linkage == null)
			try {
				linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intObjectType()), null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(6, null, error);
			}
		try {
			return (int) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	/**
	 * Slot 7, an int read from the owner.
	 */
	static private int heightOf(Object p0) {
		Linkage linkage;
		linkage = Linkage.cells.get(7);
		if (linkage == null)
			try {
				linkage = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intObjectType()), null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(7, null, error);
			}
		try {
			return (int) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	/**
	 * Slot 8, an int read from the insets object.
	 */
	static private int topOf(Object p0) {
		Linkage linkage;
		linkage = Linkage.cells.get(8);
		if (linkage == null)
			try {
				linkage = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intObjectType()), null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(8, null, error);
			}
		try {
			return (int) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	/**
	 * Slot 9, an int read from the insets object.
	 */
	static private int bottomOf(Object p0) {
		Linkage linkage;
		linkage = Linkage.cells.get(9);
		if (linkage == null)
			try {
				linkage = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intObjectType()), null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(9, null, error);
			}
		try {
			return (int) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	/**
	 * Slot 10 takes this UI, the insets and two ints. Its int result is the length every fill
	 * branch and the string painting use.
	 */
	static private int barLengthOf(Object p0, Object p1, int p2, int p3) {
		Linkage linkage;
		linkage = Linkage.cells.get(10);
		if (linkage == null)
			try {
				linkage = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intObjectIntIntType()), null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(10, null, error);
			}
		try {
			return (int) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1, p2, p3);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	static private MethodType intObjectIntIntType() {
		Class<?>[] parameterTypes;
		parameterTypes = new Class<?>[] { Object.class, Object.class, int.class, int.class };
		return MethodType.methodType(int.class, parameterTypes);
	}

	/**
	 * Slot 11 is a void two-Object site that receives the Graphics2D and the color.
	 */
	static private void setColor(Object p0, Object p1) {
		Linkage linkage;
		linkage = Linkage.cells.get(11);
		if (linkage == null)
			try {
				linkage = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidTwoObjectsType()), null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(11, null, error);
			}
		try {
			((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	static private MethodType voidTwoObjectsType() {
		Class<?>[] parameterTypes;
		parameterTypes = new Class<?>[] { Object.class, Object.class };
		return MethodType.methodType(void.class, parameterTypes);
	}

	/**
	 * Slot 12 returns the Color that setColor then applies.
	 */
	static private Color colorOf(Object p0) {
		Linkage linkage;
		linkage = Linkage.cells.get(12);
		if (linkage == null)
			try {
				linkage = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", colorType()), null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(12, null, error);
			}
		try {
			return (Color) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	static private MethodType colorType() {
		Class<?>[] parameterTypes;
		parameterTypes = new Class<?>[] { Object.class };
		return MethodType.methodType(Color.class, parameterTypes);
	}

	/**
	 * Slot 13. Its result is compared only against JProgressBar.HORIZONTAL, so any other value
	 * means vertical.
	 */
	static private int orientationOf(Object p0) {
		Linkage linkage;
		linkage = Linkage.cells.get(13);
		if (linkage == null)
			try {
				linkage = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intObjectType()), null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(13, null, error);
			}
		try {
			return (int) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	/**
	 * Slot 14 takes the ComponentOrientation from slot 15 and picks between the left-to-right and
	 * flipped horizontal fills.
	 */
	static private boolean isLeftToRight(Object p0) {
		Linkage linkage;
		linkage = Linkage.cells.get(14);
		if (linkage == null)
			try {
				linkage = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanType()), null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(14, null, error);
			}
		try {
			return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	static private MethodType booleanType() {
		Class<?>[] parameterTypes;
		parameterTypes = new Class<?>[] { Object.class };
		return MethodType.methodType(boolean.class, parameterTypes);
	}

	/**
	 * Slot 15 is called with the painted component, not the owner.
	 */
	static private ComponentOrientation componentOrientationOf(Object p0) {
		Linkage linkage;
		linkage = Linkage.cells.get(15);
		if (linkage == null)
			try {
				linkage = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", orientationType()), null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(15, null, error);
			}
		try {
			return (ComponentOrientation) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	static private MethodType orientationType() {
		Class<?>[] parameterTypes;
		parameterTypes = new Class<?>[] { Object.class };
		return MethodType.methodType(ComponentOrientation.class, parameterTypes);
	}

	/**
	 * Slot 16, one of three fill sites typed (Object, int, int, int, int, Object) with no return.
	 * The others are slots 20 and 23, and the three take the same argument order: this UI, x, y,
	 * width, height, Graphics2D.
	 */
	static private void invokeFillRectangle(Object p0, int p1, int p2, int p3, int p4, Object p5) {
		Linkage linkage;
		linkage = Linkage.cells.get(16);
		if (linkage == null)
			try {
				linkage = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", fillRectType()), null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(16, null, error);
			}
		try {
			((CallSite) linkage.get()).getTarget().invokeExact(p0, p1, p2, p3, p4, p5);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	/**
	 * The shared MethodType for the three fill sites. Changing the argument order of any fill call
	 * in paintDeterminate would no longer match it.
	 */
	static private MethodType fillRectType() {
		Class<?>[] parameterTypes;
		parameterTypes = new Class<?>[] { Object.class, int.class, int.class, int.class, int.class, Object.class };
		return MethodType.methodType(void.class, parameterTypes);
	}

	/**
	 * Slot 17, the x for the left-to-right fill.
	 */
	static private int leftInsetOf(Object p0) {
		Linkage linkage;
		linkage = Linkage.cells.get(17);
		if (linkage == null)
			try {
				linkage = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intObjectType()), null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(17, null, error);
			}
		try {
			return (int) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	/**
	 * Slot 18, the y for the left-to-right fill.
	 */
	static private int topInsetOf(Object p0) {
		Linkage linkage;
		linkage = Linkage.cells.get(18);
		if (linkage == null)
			try {
				linkage = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intObjectType()), null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(18, null, error);
			}
		try {
			return (int) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	/**
	 * Slot 19 is added to the fill length to form the width passed in the left-to-right branch.
	 * For example, a length of 50 plus 2 gives 52.
	 */
	static private int rightInsetOf(Object p0) {
		Linkage linkage;
		linkage = Linkage.cells.get(19);
		if (linkage == null)
			try {
				linkage = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intObjectType()), null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(19, null, error);
			}
		try {
			return (int) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	/**
	 * Slot 20, the right-to-left fill. Its x is remainder plus slot 21's value minus the length.
	 * With remainder 196, both side insets 2 and a length of 50, x is 148 and the fill ends at
	 * 198, the inner right edge.
	 */
	static private void fillRectangleFlipped(Object p0, int p1, int p2, int p3, int p4, Object p5) {
		Linkage linkage;
		linkage = Linkage.cells.get(20);
		if (linkage == null)
			try {
				linkage = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", fillRectType()), null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(20, null, error);
			}
		try {
			((CallSite) linkage.get()).getTarget().invokeExact(p0, p1, p2, p3, p4, p5);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	/**
	 * Slot 21, added to the inner width when working out the flipped x.
	 */
	static private int rightInsetAt(Object p0) {
		Linkage linkage;
		linkage = Linkage.cells.get(21);
		if (linkage == null)
			try {
				linkage = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intObjectType()), null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(21, null, error);
			}
		try {
			return (int) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	/**
	 * Slot 22, the y for the flipped fill.
	 */
	static private int topInsetAt(Object p0) {
		Linkage linkage;
		linkage = Linkage.cells.get(22);
		if (linkage == null)
			try {
				linkage = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intObjectType()), null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(22, null, error);
			}
		try {
			return (int) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	/**
	 * Slot 23, the vertical fill, anchored to the bottom of the inner area.
	 */
	static private void fillRectangleVertical(Object p0, int p1, int p2, int p3, int p4, Object p5) {
		Linkage linkage;
		linkage = Linkage.cells.get(23);
		if (linkage == null)
			try {
				linkage = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", fillRectType()), null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(23, null, error);
			}
		try {
			((CallSite) linkage.get()).getTarget().invokeExact(p0, p1, p2, p3, p4, p5);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	/**
	 * Slot 24, the x for the vertical fill.
	 */
	static private int leftInsetAt(Object p0) {
		Linkage linkage;
		linkage = Linkage.cells.get(24);
		if (linkage == null)
			try {
				linkage = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intObjectType()), null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(24, null, error);
			}
		try {
			return (int) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	/**
	 * Slot 25, the top offset the vertical y is built from.
	 */
	static private int topInsetAlt(Object p0) {
		Linkage linkage;
		linkage = Linkage.cells.get(25);
		if (linkage == null)
			try {
				linkage = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intObjectType()), null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(25, null, error);
			}
		try {
			return (int) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	/**
	 * Slot 26. When it is false, no text is painted over the bar.
	 */
	static private boolean isStringPainted(Object p0) {
		Linkage linkage;
		linkage = Linkage.cells.get(26);
		if (linkage == null)
			try {
				linkage = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanType()), null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(26, null, error);
			}
		try {
			return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	/**
	 * Slot 27 takes this UI and returns the JProgressBar whose string flag is checked.
	 */
	static private JProgressBar progressBarOf(Object p0) {
		Linkage linkage;
		linkage = Linkage.cells.get(27);
		if (linkage == null)
			try {
				linkage = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", progressBarType()), null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(27, null, error);
			}
		try {
			return (JProgressBar) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	static private MethodType progressBarType() {
		Class<?>[] parameterTypes;
		parameterTypes = new Class<?>[] { Object.class };
		return MethodType.methodType(JProgressBar.class, parameterTypes);
	}

	/**
	 * Slot 28, the widest site, with eight arguments: this UI, the graphics, four inner-box ints,
	 * the fill length and the insets object.
	 */
	static private void paintStringOf(Object p0, Object p1, int p2, int p3, int p4, int p5, int p6, Object p7) {
		Linkage linkage;
		linkage = Linkage.cells.get(28);
		if (linkage == null)
			try {
				linkage = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", paintStringType()), null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(28, null, error);
			}
		try {
			((CallSite) linkage.get()).getTarget().invokeExact(p0, p1, p2, p3, p4, p5, p6, p7);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	/**
	 * The primitive positions must stay int and the rest Object, or invokeExact in paintStringOf
	 * fails.
	 */
	static private MethodType paintStringType() {
		Class<?>[] parameterTypes;
		parameterTypes = new Class<?>[] { Object.class, Object.class, int.class, int.class, int.class, int.class, int.class, Object.class };
		return MethodType.methodType(void.class, parameterTypes);
	}

	/**
	 * Slot 29, the x passed to the string painting.
	 */
	static private int leftInsetFor(Object p0) {
		Linkage linkage;
		linkage = Linkage.cells.get(29);
		if (linkage == null)
			try {
				linkage = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intObjectType()), null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(29, null, error);
			}
		try {
			return (int) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	/**
	 * Slot 30, the y passed to the string painting.
	 */
	static private int topInsetFor(Object p0) {
		Linkage linkage;
		linkage = Linkage.cells.get(30);
		if (linkage == null)
			try {
				linkage = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intObjectType()), null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(30, null, error);
			}
		try {
			return (int) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	/**
	 * Slot 31. A null result selects the plain fillRect path in fillRectangle.
	 */
	static private BufferedImage imageOfFill(Object p0) {
		Linkage linkage;
		linkage = Linkage.cells.get(31);
		if (linkage == null)
			try {
				linkage = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", imageType()), null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(31, null, error);
			}
		try {
			return (BufferedImage) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	/**
	 * Slot 32, the plain fill: a Graphics2D and four ints, no return.
	 */
	static private void fillRect(Object p0, int p1, int p2, int p3, int p4) {
		Linkage linkage;
		linkage = Linkage.cells.get(32);
		if (linkage == null)
			try {
				linkage = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", fillRectIntsType()), null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(32, null, error);
			}
		try {
			((CallSite) linkage.get()).getTarget().invokeExact(p0, p1, p2, p3, p4);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	static private MethodType fillRectIntsType() {
		Class<?>[] parameterTypes;
		parameterTypes = new Class<?>[] { Object.class, int.class, int.class, int.class, int.class };
		return MethodType.methodType(void.class, parameterTypes);
	}

	/**
	 * Slot 33, the horizontal divisor in fillRectangle.
	 */
	static private int imageWidthOf(Object p0) {
		Linkage linkage;
		linkage = Linkage.cells.get(33);
		if (linkage == null)
			try {
				linkage = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intObjectType()), null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(33, null, error);
			}
		try {
			return (int) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	/**
	 * Slot 34 supplies the image whose width gives the horizontal scale.
	 */
	static private BufferedImage imageOfBar(Object p0) {
		Linkage linkage;
		linkage = Linkage.cells.get(34);
		if (linkage == null)
			try {
				linkage = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", imageType()), null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(34, null, error);
			}
		try {
			return (BufferedImage) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	/**
	 * Slot 35, the vertical divisor in fillRectangle.
	 */
	static private int imageHeightOf(Object p0) {
		Linkage linkage;
		linkage = Linkage.cells.get(35);
		if (linkage == null)
			try {
				linkage = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intObjectType()), null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(35, null, error);
			}
		try {
			return (int) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	/**
	 * Slot 36 supplies the image whose height gives the vertical scale.
	 */
	static private BufferedImage imageOfScale(Object p0) {
		Linkage linkage;
		linkage = Linkage.cells.get(36);
		if (linkage == null)
			try {
				linkage = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", imageType()), null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(36, null, error);
			}
		try {
			return (BufferedImage) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	/**
	 * Slot 37 builds an AffineTransform from the two scale factors. It is the only site with
	 * double parameters.
	 */
	static private AffineTransform scaleTransform(double p0, double p1) {
		Linkage linkage;
		linkage = Linkage.cells.get(37);
		if (linkage == null)
			try {
				linkage = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", transformType()), null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(37, null, error);
			}
		try {
			return (AffineTransform) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	static private MethodType transformType() {
		Class<?>[] parameterTypes;
		parameterTypes = new Class<?>[] { double.class, double.class };
		return MethodType.methodType(AffineTransform.class, parameterTypes);
	}

	/**
	 * Slot 38 and slot 41 share this (Object, int, int)void type but are separate slots. One
	 * shifts by (x, y) and the other receives (-x, -y).
	 */
	static private void translateGraphics(Object p0, int p1, int p2) {
		Linkage linkage;
		linkage = Linkage.cells.get(38);
		if (linkage == null)
			try {
				linkage = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectTwoIntType()), null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(38, null, error);
			}
		try {
			((CallSite) linkage.get()).getTarget().invokeExact(p0, p1, p2);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	static private MethodType voidObjectTwoIntType() {
		Class<?>[] parameterTypes;
		parameterTypes = new Class<?>[] { Object.class, int.class, int.class };
		return MethodType.methodType(void.class, parameterTypes);
	}

	/**
	 * Slot 39 takes four Objects and returns a boolean, which fillRectangle ignores.
	 */
	static private boolean drawImage(Object p0, Object p1, Object p2, Object p3) {
		Linkage linkage;
		linkage = Linkage.cells.get(39);
		if (linkage == null)
			try {
				linkage = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", drawImageType()), null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(39, null, error);
			}
		try {
			return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(p0, p1, p2, p3);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	static private MethodType drawImageType() {
		Class<?>[] parameterTypes;
		parameterTypes = new Class<?>[] { Object.class, Object.class, Object.class, Object.class };
		return MethodType.methodType(boolean.class, parameterTypes);
	}

	/**
	 * Slot 40 supplies the image that is actually drawn.
	 */
	static private BufferedImage imageOfTexture(Object p0) {
		Linkage linkage;
		linkage = Linkage.cells.get(40);
		if (linkage == null)
			try {
				linkage = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", imageType()), null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(40, null, error);
			}
		try {
			return (BufferedImage) ((CallSite) linkage.get()).getTarget().invokeExact(p0);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	/**
	 * Slot 41 receives the negated offsets that restore the Graphics after drawing.
	 */
	static private void translateBack(Object p0, int p1, int p2) {
		Linkage linkage;
		linkage = Linkage.cells.get(41);
		if (linkage == null)
			try {
				linkage = Linkage.keep(41, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectTwoIntType()), null);
			} catch (LinkageError error) {
				linkage = Linkage.keep(41, null, error);
			}
		try {
			((CallSite) linkage.get()).getTarget().invokeExact(p0, p1, p2);
		} catch (Throwable throwable) {
			throw Linkage.pass(throwable);
		}
	}

	// Caches each linked call site (or the error from linking it) by cell index.
	final static private class Linkage {
		/**
		 * One slot per helper: 42 slots, indexes 0 to 41. A slot goes from null to a Linkage once
		 * and is never cleared, so a linkage failure is rethrown on every later call for as long
		 * as the class is loaded. A new helper needs an unused index and a larger array.
		 */
		final static AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(42);
		/**
		 * The linked CallSite or MethodHandle. Each keep call in this class passes either a value
		 * with a null error or a null value with an error.
		 */
		final Object value;
		final LinkageError error;

		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * compareAndSet only replaces null, so the first stored result wins. Reading the slot back
		 * gives the losing thread the winner's Linkage. For example, if threads A and B both link
		 * slot 4 and A stores first, B's set fails and B uses A's site.
		 */
		static Linkage keep(int cell, Object value, LinkageError error) {
			cells.compareAndSet(cell, null, new Linkage(value, error));
			return cells.get(cell);
		}

		/**
		 * A cached failure is thrown again on each use, not only the first.
		 */
		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}

		/**
		 * Calls the bootstrap with the lookup, name and type, then requires the result to be a
		 * CallSite whose target type equals the requested MethodType in parameters[2]. An Error
		 * passes through as is, and any other throwable is wrapped in BootstrapMethodError, which
		 * is a LinkageError and so is cached by the callers.
		 */
		static Object site(MethodHandle bootstrap, Object... parameters) {
			try {
				Object object = bootstrap.invokeWithArguments((Object[]) parameters);
				if (!(object instanceof CallSite)) {
					throw  new ClassCastException();
				} else if (!((CallSite) object).getTarget().type().equals(parameters[2])) {
					throw  new WrongMethodTypeException();
				}
				return object;
			} catch (Error error) {
				throw error;
			} catch (Throwable throwable) {
				throw  new BootstrapMethodError(throwable);
			}
		}

		/**
		 * The bootstrap must take at least two parameters with a Lookup first. Its result is
		 * passed through an identity handle for the Class in parameters[2], so it is cast, or
		 * unboxed for a primitive class, to that type. A mismatch surfaces wrapped in
		 * BootstrapMethodError.
		 */
		static Object constant(MethodHandle bootstrap, Object... parameters) {
			try {
				if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) parameters[2]).invoke(bootstrap.invokeWithArguments((Object[]) parameters));
			} catch (Error error) {
				throw error;
			} catch (Throwable throwable) {
				throw  new BootstrapMethodError(throwable);
			}
		}

		/**
		 * A LinkageError cause is returned unchanged. Otherwise the default
		 * IncompatibleClassChangeError is replaced by the error matching the exception kind, since
		 * the later checks override the earlier ones. For example, a NoSuchMethodException with no
		 * cause becomes a NoSuchMethodError whose cause is that exception.
		 */
		static LinkageError failure(ReflectiveOperationException exception) {
			if (exception.getCause() instanceof LinkageError) {
				return (LinkageError) exception.getCause();
			}
			LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
			if (exception instanceof IllegalAccessException) error = new IllegalAccessError(exception.getMessage());
			if (exception instanceof NoSuchMethodException) error = new NoSuchMethodError(exception.getMessage());
			if (exception instanceof NoSuchFieldException) error = new NoSuchFieldError(exception.getMessage());
			error.initCause(exception.getCause() == null ? exception : exception.getCause());
			return error;
		}

		// Rethrows any throwable unchecked; the return type only lets callers write "throw pass(...)".
		static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
			// T is inferred as RuntimeException at each call, so callers need no throws clause.
			// The cast is erased and never checked, so a checked exception also leaves unwrapped.
			throw (T) throwable;
		}
	}
}
