/*
 * Checks an attribute layout and then hands a Stage, a Field and a value looked up from a HashMap
 * to one of two call sites, choosing which by the annotations of the class ownerOf returns for the
 * field. run first checks lengths of what members and nested return, then takes a Stage and a
 * HashMap out of the array entries returns, gets a Field whose type must be exactly Stage, and
 * walks the class's annotations in order. The first annotation that either matches the literal
 * comparison or has a non-null entry in the map ends the walk with a call to injectField or
 * injectField2; if none does, run throws with a message built from the field and class names.
 * Every helper is a lazily linked call site whose result or link error is cached once per numbered
 * cell.
 */
package jaltebex;

import java.lang.annotation.Annotation;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.util.HashMap;

import javafx.stage.Stage;

/**
 * The constructor adds no state of its own, so everything run reads comes from AttributeHolder
 * through the call sites below.
 */
public
class StageInjector
extends AttributeHolder
{
	
	/**
	 * Every failed check throws Exception; while disabled is false, run returns normally only
	 * after injectField or injectField2 has been called.
	 */
	@
	Override
	public
	void run()
	throws
	Exception
	{
		// The flag is copied once, so a change to the static field during run does not alter which
		// branches this call takes.
		final
		boolean disabled=$assertionsDisabled$$;
		// The two constants differ only in the lowest bit, so the XOR is 1: the nested check below
		// applies only when members(this) has exactly one element, and any other length skips it.
		if (
		!disabled&&(
		!disabled)&&(
		members(
		this).length
		 ==
		(int)((long)((long)284137783)^284137782)))
		{
			if (
			!disabled)
			{
				// The index is 0 and the compared length 2: element 0 of nested(this) is cast to
				// Object[] and must hold exactly two entries, otherwise run throws; a non-array
				// element fails the cast with ClassCastException first.
				if (
				disabled)
				{}
				else if (
				((Object[])
				((nested(
				this))[
				(int)((long)((long)-180534994)^-180534994)])).length
				==
				(int)((long)((long)1033548043)^1033548041))
				{}
				else if (
				!disabled)
				{
					if (
					!disabled)
					{}
					else
					{
						return;
					}
					// Reached when that length is not 2; the exception carries only a literal
					// message.
					throw new
					Exception(
					"");
				}
				else
				{
					return;
				}
			}
			else
			{
				return;
			}
		}
		
		if (!disabled)
		{
			// entries(this)[0] must itself be an Object[]; the index expression XORs a constant
			// with itself and is 0.
			Object[] _entries
			=(Object[])
			((entries(
			this))[
			(int)((long)((long)1623952654)^1623952654)]);
			
			if (
			!disabled)
			{
				if (
				!disabled)
				{
					// Slot 0 must hold a Stage; a null slot also fails instanceof and throws.
					if (!(_entries[
					(int)((long)((long)1915073093)^1915073093)] instanceof Stage)
					&&(
					!disabled))
					{
						throw new
						Exception(
						"");
					}
					else if (
					!disabled)
					{}
					else
					{
						return;
					}
				}
				else
				{
					return;
				}
			}
			else
			{
				return;
			}
			
			if (!disabled)
			{
				if (
				!disabled)
				{
					if (
					!disabled)
					{
						// This index evaluates to 1 (the complements of the two constants differ
						// only in the lowest bit), so slot 1 must be a HashMap, with null rejected
						// the same way.
						if (!(_entries[
						(int)((long)((long)-1642603924)^-1642603923)] instanceof HashMap)
						&&(
						!disabled))
						{
							throw new
							Exception(
							"");
						}
						else if (
						!disabled)
						{}
						else
						{
							return;
						}
					}
					else
					{
						return;
					}
				}
				else
				{
					return;
				}
			}
			else
			{
				return;
			}
			
			if (
			!disabled)
			{
				if (
				!disabled)
				{
					// The instanceof checks above make these casts succeed: slot 0 gives the stage
					// and slot 1, from another index expression that evaluates to 1, gives the
					// map.
					Stage _stage
					=(Stage)_entries[
					(int)((long)((long)1996528182)^1996528182)];
					
					if (!disabled)
					{
						if (
						!disabled)
						{
							HashMap _resourceMap
							=(HashMap)_entries[
							(int)((long)((long)-675628197)^-675628198)];
							
							if (
							!disabled)
							{
								if (
								!disabled)
								{
									// fieldOf returns Object, so this cast throws
									// ClassCastException for anything other than a Field and lets
									// null through.
									Field _field
									=(Field)fieldOf(
									this);
									
									if (
									!disabled)
									{
										// The comparison is by identity with Stage.class, so a
										// field declared as Window, a superclass of Stage, or as
										// any subclass of Stage is rejected.
										if (
										(typeOf(
										_field))
										!=Stage.class)
										{
											if (
											!disabled)
											{
												throw new
												Exception(
												"");
											}
											
										}
										else if (
										!disabled)
										{}
										else
										{
											return;
										}
									}
									else
									{
										return;
									}
									
									if (!disabled)
									{
										if (
										!disabled)
										{
											// annotationsOf is applied to the class ownerOf
											// returns for the field, not to the field itself.
											Class _annotatedClass
											=ownerOf(
											_field);
											
											if (!disabled)
											{
												if (
												!disabled)
												{
													Annotation[] annotations
													=annotationsOf(
													_annotatedClass);
													
													if (
													!disabled)
													{
														// len is read once; the loop index starts at 0,
														// again the XOR of a constant with itself.
														int len
														=annotations.length;
														
														if (
														!disabled)
														{
															int i
															=(int)((long)((long)1707191503)^1707191503);
															
															// The loop has no ordinary exit condition: each pass
															// either injects and leaves, advances i, or throws
															// once i reaches len.
															if (!disabled)
															while (
															!disabled)
															{
																// Running out of annotations is an error; with an
																// empty array the very first pass lands here.
																if (!(
																i<len)
																||(
																disabled))
																{
																	if (
																	!disabled)
																	{
																		// Parts are appended innermost first: a literal, the
																		// nameOf2 result for the field, another literal,
																		// then the nameOf3 result for the class, and toText
																		// turns the builder into the message.
																		throw new
																		Exception(
																		toText(
																		append(
																		append2(
																		append3(
																		append4(
																		new StringBuilder(),
																		""),
																		nameOf2(
																		_field)),
																		""),
																		nameOf3(
																		_annotatedClass))));
																		
																	}
																	
																}
																else if (
																!disabled)
																{
																	if (
																	!disabled)
																	{
																		Annotation currentAnnotation
																		=annotations[i];
																		
																		if (
																		!disabled)
																		{
																			if (
																			!disabled)
																			{
																				// The outer map is keyed by classNameOf of
																				// annotationTypeOf; the result is cast to HashMap
																				// before any test, so a non-map value throws
																				// ClassCastException even when this annotation then
																				// takes the other branch, while a missing key gives
																				// null.
																				HashMap resourceName
																				=(HashMap)lookup(
																				_resourceMap,
																				classNameOf(
																				annotationTypeOf(
																				currentAnnotation)));
																				
																				if (
																				!disabled)
																				{
																					// When same returns false the per-annotation map
																					// decides: non-null means inject and return, null
																					// means try the next annotation. When same returns
																					// true the outer map is used instead and the loop
																					// ends.
																					if (
																					!same(nameOf(annotationTypeOther(
																					currentAnnotation)),"")
																					||(
																					disabled))
																					{
																						if (
																						!disabled)
																						{
																							if (resourceName
																							!=null
																							)
																							{
																								if (
																								!disabled)
																								{
																									// injectField2 gets the field, the value lookup3
																									// returns from the per-annotation map for a literal
																									// key, and the stage; run then returns at once.
																									injectField2(
																									_field,
																									lookup3(
																									resourceName,""),_stage);
																									return;
																								}
																								else
																								{
																									return;
																								}
																							}
																							else if (
																							!disabled)
																							{
																								if (
																								!disabled)
																								{
																									// Only this path advances i; the continue below
																									// restarts the loop with the next annotation.
																									i++;
																								}
																								else
																								{
																									return;
																								}
																								
																							}
																							else
																							{
																								return;
																							}
																						}
																						else
																						{
																							return;
																						}
																						continue;
																					}
																					else if (
																					!disabled)
																					{
																						if (
																						!disabled)
																						{
																							// This path calls lookup2 on the outer map instead
																							// of the per-annotation one, and resourceName is not
																							// consulted, so a null entry for this annotation
																							// does not stop it.
																							injectField(
																							_field,
																							lookup2(
																							_resourceMap,""),_stage);
																							
																						}
																						else
																						{
																							return;
																						}
																					}
																					else
																					{
																						return;
																					}
																					// break leaves the loop and run ends normally, since
																					// nothing follows the loop.
																					break;
																				}
																				else
																				{
																					return;
																				}
																				
																			}
																			else
																			{
																				return;
																			}
																			
																		}
																		else
																		{
																			return;
																		}
																		
																	}
																	else
																	{
																		return;
																	}
																	
																}
																else
																{
																	return;
																}
																
															}
														}
														else
														{
															return;
														}
														
													}
													else
													{
														return;
													}
													
												}
												else
												{
													return;
												}
												
											}
											else
											{
												return;
											}
											
										}
										else
										{
											return;
										}
										
									}
									else
									{
										return;
									}
									
								}
								else
								{
									return;
								}
								
							}
							else
							{
								return;
							}
							
						}
						else
						{
							return;
						}
						
					}
					else
					{
						return;
					}
					
				}
				else
				{
					return;
				}
				
			}
			else
			{
				return;
			}
			
		}
		else
		{
			return;
		}
		
	}
	
	/**
	 * Public and static, so one value is shared by all instances; run copies it at entry, and
	 * while it is false every guarded step executes.
	 */
	public static
	boolean $assertionsDisabled$$;
	
	/**
	 * All five arguments go to AttributeHolder unchanged.
	 */
	public
	StageInjector(final java.util.HashMap map,final java.lang.Object value,final java.lang.String text,final java.lang.ClassLoader loader,final java.lang.Object[] values){super(map,value,text,loader,values);}
	
	/**
	 * Cell 0, type (Object)Object[]; run compares the length of its result with 1.
	 */
	private static
	java.lang.Object[]members(final Object first){Linkage site=Linkage.cells.get(0);if (site==null){try{site=Linkage.keep(0,Linkage.site(bootstrap(),MethodHandles.lookup(),"",objectsFromObjectType()),null);}catch(LinkageError encountered){site=Linkage.keep(0,null,encountered);}}try{return(java.lang.Object[])((java.lang.invoke.CallSite)site.get()).getTarget().invokeExact(first);}catch(Throwable thrown){throw Linkage.pass(thrown);}}
	
	// Bootstrap method shared by every call site in this class.
	private static
	java.lang.invoke.MethodHandle bootstrap(){Linkage site=Linkage.cells.get(1);if (site==null){try{site=Linkage.keep(1,java.lang.invoke.MethodHandles.lookup().findStatic(CallBootstrap.class,"",objects3Type()),null);}catch(java.lang.ReflectiveOperationException ex){site=Linkage.keep(1,null,Linkage.failure(ex));}catch(LinkageError encountered){site=Linkage.keep(1,null,encountered);}}return(java.lang.invoke.MethodHandle)site.get();}
	
	/**
	 * Three Object parameters for the lookup, name and MethodType that site passes, returning
	 * Object, as findStatic requires for the bootstrap.
	 */
	private static
	java.lang.invoke.MethodType objects3Type(){Class<?>[]parameters={Object.class,Object.class,Object.class};return java.lang.invoke.MethodType.methodType(Object.class, parameters);}
	
	private static
	java.lang.invoke.MethodType objectsFromObjectType(){Class<?>[]parameters={Object.class};return java.lang.invoke.MethodType.methodType(Object[].class, parameters);}
	
	/**
	 * Same type as members and entries but its own cell, 2, so each of the three is linked once
	 * and cached separately.
	 */
	private static
	java.lang.Object[]nested(final Object first){Linkage site=Linkage.cells.get(2);if (site==null){try{site=Linkage.keep(2,Linkage.site(bootstrap(),MethodHandles.lookup(),"",objectsFromObjectType()),null);}catch(LinkageError encountered){site=Linkage.keep(2,null,encountered);}}try{return(java.lang.Object[])((java.lang.invoke.CallSite)site.get()).getTarget().invokeExact(first);}catch(Throwable thrown){throw Linkage.pass(thrown);}}
	
	private static
	java.lang.Object[]entries(final Object first){Linkage site=Linkage.cells.get(3);if (site==null){try{site=Linkage.keep(3,Linkage.site(bootstrap(),MethodHandles.lookup(),"",objectsFromObjectType()),null);}catch(LinkageError encountered){site=Linkage.keep(3,null,encountered);}}try{return(java.lang.Object[])((java.lang.invoke.CallSite)site.get()).getTarget().invokeExact(first);}catch(Throwable thrown){throw Linkage.pass(thrown);}}
	
	/**
	 * Returns plain Object; the Field cast in run is where a wrong result is caught.
	 */
	private static
	java.lang.Object fieldOf(final Object first){Linkage site=Linkage.cells.get(4);if (site==null){try{site=Linkage.keep(4,Linkage.site(bootstrap(),MethodHandles.lookup(),"",objectReturnType()),null);}catch(LinkageError encountered){site=Linkage.keep(4,null,encountered);}}try{return(java.lang.Object)((java.lang.invoke.CallSite)site.get()).getTarget().invokeExact(first);}catch(Throwable thrown){throw Linkage.pass(thrown);}}
	
	private static
	java.lang.invoke.MethodType objectReturnType(){Class<?>[]parameters={Object.class};return java.lang.invoke.MethodType.methodType(Object.class, parameters);}
	
	private static
	java.lang.Class typeOf(final Object first){Linkage site=Linkage.cells.get(5);if (site==null){try{site=Linkage.keep(5,Linkage.site(bootstrap(),MethodHandles.lookup(),"",classReturnType()),null);}catch(LinkageError encountered){site=Linkage.keep(5,null,encountered);}}try{return(java.lang.Class)((java.lang.invoke.CallSite)site.get()).getTarget().invokeExact(first);}catch(Throwable thrown){throw Linkage.pass(thrown);}}
	
	/**
	 * Shared by typeOf, ownerOf, annotationTypeOf and annotationTypeOther, each still linked in
	 * its own cell.
	 */
	private static
	java.lang.invoke.MethodType classReturnType(){Class<?>[]parameters={Object.class};return java.lang.invoke.MethodType.methodType(Class.class, parameters);}
	
	private static
	java.lang.Class ownerOf(final Object first){Linkage site=Linkage.cells.get(6);if (site==null){try{site=Linkage.keep(6,Linkage.site(bootstrap(),MethodHandles.lookup(),"",classReturnType()),null);}catch(LinkageError encountered){site=Linkage.keep(6,null,encountered);}}try{return(java.lang.Class)((java.lang.invoke.CallSite)site.get()).getTarget().invokeExact(first);}catch(Throwable thrown){throw Linkage.pass(thrown);}}
	
	private static
	java.lang.annotation.Annotation[]annotationsOf(final Object first){Linkage site=Linkage.cells.get(7);if (site==null){try{site=Linkage.keep(7,Linkage.site(bootstrap(),MethodHandles.lookup(),"",annotationsReturnType()),null);}catch(LinkageError encountered){site=Linkage.keep(7,null,encountered);}}try{return(java.lang.annotation.Annotation[])((java.lang.invoke.CallSite)site.get()).getTarget().invokeExact(first);}catch(Throwable thrown){throw Linkage.pass(thrown);}}
	
	private static
	java.lang.invoke.MethodType annotationsReturnType(){Class<?>[]parameters={Object.class};return java.lang.invoke.MethodType.methodType(Annotation[].class, parameters);}
	
	/**
	 * Two-argument site in cell 8; the (Object,Object)Object symbolic type must equal
	 * objects2ReturnType or invokeExact throws WrongMethodTypeException.
	 */
	private static
	java.lang.Object lookup(final Object first,final Object second){Linkage site=Linkage.cells.get(8);if (site==null){try{site=Linkage.keep(8,Linkage.site(bootstrap(),MethodHandles.lookup(),"",objects2ReturnType()),null);}catch(LinkageError encountered){site=Linkage.keep(8,null,encountered);}}try{return(java.lang.Object)((java.lang.invoke.CallSite)site.get()).getTarget().invokeExact(first,second);}catch(Throwable thrown){throw Linkage.pass(thrown);}}
	
	private static
	java.lang.invoke.MethodType objects2ReturnType(){Class<?>[]parameters={Object.class,Object.class};return java.lang.invoke.MethodType.methodType(Object.class, parameters);}
	
	private static
	java.lang.String classNameOf(final Object first){Linkage site=Linkage.cells.get(9);if (site==null){try{site=Linkage.keep(9,Linkage.site(bootstrap(),MethodHandles.lookup(),"",stringReturnType()),null);}catch(LinkageError encountered){site=Linkage.keep(9,null,encountered);}}try{return(java.lang.String)((java.lang.invoke.CallSite)site.get()).getTarget().invokeExact(first);}catch(Throwable thrown){throw Linkage.pass(thrown);}}
	
	/**
	 * Shared by classNameOf, nameOf, toText, nameOf2 and nameOf3.
	 */
	private static
	java.lang.invoke.MethodType stringReturnType(){Class<?>[]parameters={Object.class};return java.lang.invoke.MethodType.methodType(String.class, parameters);}
	
	private static
	java.lang.Class annotationTypeOf(final Object first){Linkage site=Linkage.cells.get(10);if (site==null){try{site=Linkage.keep(10,Linkage.site(bootstrap(),MethodHandles.lookup(),"",classReturnType()),null);}catch(LinkageError encountered){site=Linkage.keep(10,null,encountered);}}try{return(java.lang.Class)((java.lang.invoke.CallSite)site.get()).getTarget().invokeExact(first);}catch(Throwable thrown){throw Linkage.pass(thrown);}}
	
	/**
	 * The boolean cast is part of the exact type (Object,Object)boolean; returning boxed Boolean
	 * would not match.
	 */
	private static
	boolean same(final Object first,final Object second){Linkage site=Linkage.cells.get(11);if (site==null){try{site=Linkage.keep(11,Linkage.site(bootstrap(),MethodHandles.lookup(),"",booleanReturnType()),null);}catch(LinkageError encountered){site=Linkage.keep(11,null,encountered);}}try{return(boolean)((java.lang.invoke.CallSite)site.get()).getTarget().invokeExact(first,second);}catch(Throwable thrown){throw Linkage.pass(thrown);}}
	
	private static
	java.lang.invoke.MethodType booleanReturnType(){Class<?>[]parameters={Object.class,Object.class};return java.lang.invoke.MethodType.methodType(boolean.class, parameters);}
	
	private static
	java.lang.String nameOf(final Object first){Linkage site=Linkage.cells.get(12);if (site==null){try{site=Linkage.keep(12,Linkage.site(bootstrap(),MethodHandles.lookup(),"",stringReturnType()),null);}catch(LinkageError encountered){site=Linkage.keep(12,null,encountered);}}try{return(java.lang.String)((java.lang.invoke.CallSite)site.get()).getTarget().invokeExact(first);}catch(Throwable thrown){throw Linkage.pass(thrown);}}
	
	private static
	java.lang.Class annotationTypeOther(final Object first){Linkage site=Linkage.cells.get(13);if (site==null){try{site=Linkage.keep(13,Linkage.site(bootstrap(),MethodHandles.lookup(),"",classReturnType()),null);}catch(LinkageError encountered){site=Linkage.keep(13,null,encountered);}}try{return(java.lang.Class)((java.lang.invoke.CallSite)site.get()).getTarget().invokeExact(first);}catch(Throwable thrown){throw Linkage.pass(thrown);}}
	
	/**
	 * Void site with three Object arguments in cell 14; called without a cast so the symbolic
	 * return type is void, as voidReturnType requires.
	 */
	private static
	void injectField(final Object first,final Object second,final Object third){Linkage site=Linkage.cells.get(14);if (site==null){try{site=Linkage.keep(14,Linkage.site(bootstrap(),MethodHandles.lookup(),"",voidReturnType()),null);}catch(LinkageError encountered){site=Linkage.keep(14,null,encountered);}}try{((java.lang.invoke.CallSite)site.get()).getTarget().invokeExact(first,second,third);}catch(Throwable thrown){throw Linkage.pass(thrown);}}
	
	private static
	java.lang.invoke.MethodType voidReturnType(){Class<?>[]parameters={Object.class,Object.class,Object.class};return java.lang.invoke.MethodType.methodType(void.class, parameters);}
	
	private static
	java.lang.Object lookup2(final Object first,final Object second){Linkage site=Linkage.cells.get(15);if (site==null){try{site=Linkage.keep(15,Linkage.site(bootstrap(),MethodHandles.lookup(),"",objects2ReturnType()),null);}catch(LinkageError encountered){site=Linkage.keep(15,null,encountered);}}try{return(java.lang.Object)((java.lang.invoke.CallSite)site.get()).getTarget().invokeExact(first,second);}catch(Throwable thrown){throw Linkage.pass(thrown);}}
	
	/**
	 * Same type as injectField but linked in cell 16, so the two inject paths never share a site.
	 */
	private static
	void injectField2(final Object first,final Object second,final Object third){Linkage site=Linkage.cells.get(16);if (site==null){try{site=Linkage.keep(16,Linkage.site(bootstrap(),MethodHandles.lookup(),"",voidReturnType()),null);}catch(LinkageError encountered){site=Linkage.keep(16,null,encountered);}}try{((java.lang.invoke.CallSite)site.get()).getTarget().invokeExact(first,second,third);}catch(Throwable thrown){throw Linkage.pass(thrown);}}
	
	private static
	java.lang.Object lookup3(final Object first,final Object second){Linkage site=Linkage.cells.get(17);if (site==null){try{site=Linkage.keep(17,Linkage.site(bootstrap(),MethodHandles.lookup(),"",objects2ReturnType()),null);}catch(LinkageError encountered){site=Linkage.keep(17,null,encountered);}}try{return(java.lang.Object)((java.lang.invoke.CallSite)site.get()).getTarget().invokeExact(first,second);}catch(Throwable thrown){throw Linkage.pass(thrown);}}
	
	private static
	java.lang.String toText(final Object first){Linkage site=Linkage.cells.get(18);if (site==null){try{site=Linkage.keep(18,Linkage.site(bootstrap(),MethodHandles.lookup(),"",stringReturnType()),null);}catch(LinkageError encountered){site=Linkage.keep(18,null,encountered);}}try{return(java.lang.String)((java.lang.invoke.CallSite)site.get()).getTarget().invokeExact(first);}catch(Throwable thrown){throw Linkage.pass(thrown);}}
	
	/**
	 * The four append sites, cells 19 to 22, share builderReturnType but are linked independently;
	 * each returns the builder the next one receives.
	 */
	private static
	java.lang.StringBuilder append(final Object first,final Object second){Linkage site=Linkage.cells.get(19);if (site==null){try{site=Linkage.keep(19,Linkage.site(bootstrap(),MethodHandles.lookup(),"",builderReturnType()),null);}catch(LinkageError encountered){site=Linkage.keep(19,null,encountered);}}try{return(java.lang.StringBuilder)((java.lang.invoke.CallSite)site.get()).getTarget().invokeExact(first,second);}catch(Throwable thrown){throw Linkage.pass(thrown);}}
	
	private static
	java.lang.invoke.MethodType builderReturnType(){Class<?>[]parameters={Object.class,Object.class};return java.lang.invoke.MethodType.methodType(StringBuilder.class, parameters);}
	
	private static
	java.lang.StringBuilder append2(final Object first,final Object second){Linkage site=Linkage.cells.get(20);if (site==null){try{site=Linkage.keep(20,Linkage.site(bootstrap(),MethodHandles.lookup(),"",builderReturnType()),null);}catch(LinkageError encountered){site=Linkage.keep(20,null,encountered);}}try{return(java.lang.StringBuilder)((java.lang.invoke.CallSite)site.get()).getTarget().invokeExact(first,second);}catch(Throwable thrown){throw Linkage.pass(thrown);}}
	
	private static
	java.lang.StringBuilder append3(final Object first,final Object second){Linkage site=Linkage.cells.get(21);if (site==null){try{site=Linkage.keep(21,Linkage.site(bootstrap(),MethodHandles.lookup(),"",builderReturnType()),null);}catch(LinkageError encountered){site=Linkage.keep(21,null,encountered);}}try{return(java.lang.StringBuilder)((java.lang.invoke.CallSite)site.get()).getTarget().invokeExact(first,second);}catch(Throwable thrown){throw Linkage.pass(thrown);}}
	
	private static
	java.lang.StringBuilder append4(final Object first,final Object second){Linkage site=Linkage.cells.get(22);if (site==null){try{site=Linkage.keep(22,Linkage.site(bootstrap(),MethodHandles.lookup(),"",builderReturnType()),null);}catch(LinkageError encountered){site=Linkage.keep(22,null,encountered);}}try{return(java.lang.StringBuilder)((java.lang.invoke.CallSite)site.get()).getTarget().invokeExact(first,second);}catch(Throwable thrown){throw Linkage.pass(thrown);}}
	
	private static
	java.lang.String nameOf2(final Object first){Linkage site=Linkage.cells.get(23);if (site==null){try{site=Linkage.keep(23,Linkage.site(bootstrap(),MethodHandles.lookup(),"",stringReturnType()),null);}catch(LinkageError encountered){site=Linkage.keep(23,null,encountered);}}try{return(java.lang.String)((java.lang.invoke.CallSite)site.get()).getTarget().invokeExact(first);}catch(Throwable thrown){throw Linkage.pass(thrown);}}
	
	private static
	java.lang.String nameOf3(final Object first){Linkage site=Linkage.cells.get(24);if (site==null){try{site=Linkage.keep(24,Linkage.site(bootstrap(),MethodHandles.lookup(),"",stringReturnType()),null);}catch(LinkageError encountered){site=Linkage.keep(24,null,encountered);}}try{return(java.lang.String)((java.lang.invoke.CallSite)site.get()).getTarget().invokeExact(first);}catch(Throwable thrown){throw Linkage.pass(thrown);}}
	
	// Holds each linked call site, or the error its linkage raised, in a numbered cell.
	private
	static
	final
	class
	Linkage
	{
		/**
		 * Size 25 is the highest cell, 24, plus one; a new call site needs a new index and a
		 * larger array, otherwise get throws IndexOutOfBoundsException.
		 */
		static
		final
		java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells=new java.util.concurrent.atomic.AtomicReferenceArray<Linkage>(25);
		
		/**
		 * Only the first write into an empty cell sticks; a racing caller's Linkage is discarded
		 * and it receives the stored one, so all threads use one site or one error per cell.
		 */
		static Linkage keep(final int cell,final Object value,final java.lang.LinkageError error){Linkage.cells.compareAndSet(cell,null,new Linkage(value,error));return Linkage.cells.get(cell);}
		
		final java.lang.Object value;
		final java.lang.LinkageError error;

		Linkage(final java.lang.Object value,final java.lang.LinkageError error){this.value=value;this.error=error;}
		
		/**
		 * A stored error is rethrown every time, so a failed link is never retried.
		 */
		java.lang.Object get(){if (error != null){throw error;}return value;}
		
		/**
		 * args are the lookup, name and expected type; a non-CallSite result or a target type
		 * differing from args[2] raises an exception that the Throwable catch wraps in
		 * BootstrapMethodError, while Errors from the bootstrap pass through.
		 */
		static java.lang.Object site(final java.lang.invoke.MethodHandle bootstrap,final java.lang.Object...args){try{final java.lang.Object site=bootstrap.invokeWithArguments(args);if (!(site instanceof java.lang.invoke.CallSite)){throw new ClassCastException();}if (!((java.lang.invoke.CallSite)site).getTarget().type().equals(args[2])){throw new java.lang.invoke.WrongMethodTypeException();}return site;}catch(Error encountered){throw encountered;}catch(Throwable thrown){throw new java.lang.BootstrapMethodError(thrown);}}
		
		static java.lang.Object constant(final java.lang.invoke.MethodHandle bootstrap,final java.lang.Object...args){try{if (bootstrap.type().parameterCount()<2||bootstrap.type().parameterType(0)!=java.lang.invoke.MethodHandles.Lookup.class){throw new java.lang.BootstrapMethodError();}return java.lang.invoke.MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));}catch(Error encountered){throw encountered;}catch(Throwable thrown){throw new java.lang.BootstrapMethodError(thrown);}}
		
		/**
		 * A LinkageError cause is returned as is; otherwise the exception is mapped by kind to
		 * IllegalAccessError, NoSuchMethodError or NoSuchFieldError, else
		 * IncompatibleClassChangeError, and its cause is set to the original cause or, if none,
		 * the exception itself.
		 */
		static java.lang.LinkageError failure(final java.lang.ReflectiveOperationException ex){if (ex.getCause() instanceof LinkageError){final java.lang.Throwable cause=ex.getCause();return (java.lang.LinkageError)cause;}java.lang.LinkageError error=new IncompatibleClassChangeError(ex.getMessage());if (ex instanceof java.lang.IllegalAccessException){error=new java.lang.IllegalAccessError(ex.getMessage());}if (ex instanceof java.lang.NoSuchMethodException){error=new java.lang.NoSuchMethodError(ex.getMessage());}if (ex instanceof java.lang.NoSuchFieldException){error=new java.lang.NoSuchFieldError(ex.getMessage());}error.initCause(ex.getCause()==null?ex:ex.getCause());return error;}
		
		/**
		 * The unchecked cast to T is erased, so the original Throwable is thrown unchanged and the
		 * call methods need no throws clause.
		 */
		@SuppressWarnings("unchecked")static <T extends java.lang.Throwable>java.lang.RuntimeException pass(final java.lang.Throwable thrown)throws T{throw (T) thrown;}
	}
	
}
