/*
 * Provides an abstract JavaFX view base that holds a list of templates, a map of nodes, a data
 * store, a response and an optional action. Apart from the constructor, the public methods do
 * their work through private static helpers. Each helper invokes a call site that a bootstrap
 * method links on first use and caches in one slot of a shared atomic array. A common sequence is:
 * construct with bindings, add templates, select one with setTemplate (which may also replace the
 * node map), then call run, which passes the action a callback and the response. A linkage failure
 * is cached in its slot and thrown again on every later use. Other throwables pass through the
 * helpers unchanged.
 */
package jaltebex;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javafx.collections.ObservableList;
import javafx.scene.Node;

/**
 * Base class for a JavaFX view built from templates.
 */
public abstract class ViewHost {
//vars block
    private Response response;
    /**
     * The constructor does not assign this, so it is null at first.
     */
    private Action TemplateAction;
    /**
     * Package-private, so other classes in the package can reach this map directly. The
     * constructor creates it empty.
     */
    HashMap nodes;
    /**
     * A raw list, so its elements come back as Object and the loops below cast them to Template.
     */
    private ArrayList templates;
    private DataStore datas;
    /**
     * The constructor does not set this, so no template is selected at first.
     */
    private Template selectedTemplate;
//public methods
/**
 * It is very important to call 'super' constructor with binding array.
 */
    public ViewHost(Binding...xbinding) {
        super();
        // All four collaborators are created here, so none of them is null once construction ends.
        // Only the action and the selected template stay unset.
        nodes = new HashMap();
        templates = new ArrayList();
        response = new Response();
        // With no varargs the array is empty, not null. A caller can still pass an explicit null
        // array, and it reaches DataStore unchanged.
        datas = new DataStore(xbinding);
    }
/**
 * Template by name
 */
    public Template getTemplate(String xname) {
        // These helpers use their own cells (0 and 2 through 6). They are separate call sites from
        // the similar-looking ones in isTemplateExist.
        Iterator iterator = templateIterator(templateList(this));
        while (hasNextTemplate(iterator)) {
            // The raw iterator yields Object, hence the cast. A non-Template element would raise
            // ClassCastException here.
            Template xtmpl = (Template)nextTemplate(iterator);
            // The template's name is passed first and the requested name second. The first match
            // in iteration order is returned, so with duplicate names a later template is never
            // returned.
            if (sameName(nameOf(xtmpl), xname))
                return xtmpl;
        }
        // Reached when nothing matches, including for an empty list, so callers must handle null.
        return null;
    }
/**
 * Select template by name and use it as the view action
 */
    public void setTemplate(String xname) {
        // A null name makes the call a no-op, and the previous selection and action stay in place.
        if (xname != null) {
            Template tmpl = findTemplate(this, xname);
            // instanceof is false for null. So a name that finds nothing, or a template that is
            // not an ActionTemplate, also leaves everything unchanged.
            if (tmpl instanceof ActionTemplate) {
                ActionTemplate atmp = (ActionTemplate)tmpl;
                // The same ActionTemplate instance goes to both sites, once typed as a Template
                // and once as an Action.
                selectTemplate(this, atmp);
                setAction(this, atmp);
                // Nodes are replaced only when both the selected template and its model are
                // non-null. The condition reads through cells 10 to 12 and the argument through
                // cells 14 to 16, so each expression has its own linked site.
                if (selectedTemplateOf(this) != null &&
                        modelOf(currentTemplateOf(this)) != null)
                    setNodes(this, nodesOf(modelOf2(currentTemplateOf2(this))));
            }
        }
    }
/**
 * Application controller for view
 */
    protected abstract void controller();
/**
 * Is template exist
 */
    private boolean isTemplateExist(String xname) {
        // Walks the list the same way getTemplate does, but through cells 17 to 22, and returns a
        // flag instead of the template. An empty list gives false.
        Iterator i = templateIterator2(templateList2(this));
        while (hasNextTemplate2(i)) {
            Template tmpl = (Template)nextTemplate2(i);
            if (sameName2(nameOf2(tmpl), xname))
                return true;
        }
        return false;
    }
/**
 * Remove template by name
 */
    private void removeTemplate(String xname) {
        // A new filter holding this view and the name is built on each call. The boolean from site
        // 23 is ignored, so a name that is not present is not reported.
        removeMatching(templateList3(this), new TemplateNameFilter(this, xname));
    }
/**
 * Add template to view, replacing one with the same name
 */
    public void addTemplate(Template xtmpl) {
        // Removal by the new template's name runs before the add. In the reverse order, a
        // name-based removal would also match the template just added.
        removeTemplateNamed(this, templateNameOf(xtmpl));
        addItem(templateList4(this), xtmpl);
    }
/**
 * Get view node with specific id
 */
    public Node getNode(String xname) {
        // A null lookup result passes through the cast. Any other value that is not a Node throws
        // ClassCastException.
        return (Node)lookupNode(nodesOf2(this), xname);
    }
/**
 * Get selected template
 */
    public Template getSelectedTemplate() {
        return selectedTemplateOf2(this);
    }
/**
 * Data store for application vars
 */
    protected DataStore getDatas() {
        return datasOf(this);
    }
/**
 * Set template for view and the action to run
 */
    public void setTemplate(String xname, Action xaction) {
        // Both arguments must be non-null, or nothing happens. Unlike the one-argument form, the
        // found template need not be an ActionTemplate, because the action is supplied separately.
        if (xname != null && xaction != null) {
            // Whatever the find site returns, including null, goes straight to the select site.
            // The null check below then skips the node update when nothing ends up selected.
            selectTemplate2(this, findTemplate2(this, xname));
            setAction2(this, xaction);
            if (selectedTemplateOf3(this) != null &&
                    modelOf3(currentTemplateOf3(this)) != null)
                setNodes2(this, nodesOf3(modelOf4(currentTemplateOf4(this))));
        }
    }
/**
 * Add/Update node
 */
    public void addNode(String xname, Node xnode) {
        // Site 43 takes the node map, the name and the node. Its Object result is discarded.
        putNode(nodesOf4(this), xname, xnode);
    }
/**
 * Get prepared response object.
 */
    public Response getResponse() {
        return responseOf(this);
    }
/**
 * Calls any 'this' object method using reflection
 */
    public Object callMethod(String xmethodName, Class[] xparameters,
                             Object[] xargs) {
        //Try/catch required for reflection!
        try {
            // Both lookups go through call sites: 47 for the class, 46 for the method.
            Method method =
                lookupMethod(classOf(this), xmethodName, xparameters);
            return invokeMethod(method, this, xargs);
        } catch (Exception ex) {
            // Checked exceptions reach this catch unchanged, because rethrow does not wrap them.
            // They are reported through site 49 and become a null result, which callers cannot
            // tell apart from a method that returns null. Errors, including cached LinkageErrors,
            // are not caught and propagate.
            printError(ex);
        }
        return null;
    }
/**
 * All application nodes with IDs
 */
    public ObservableList getNodes() {
        // The list comes from site 50 and is filled here, so it holds the map's values as they are
        // during this call.
        ObservableList list = newList();
        HashMap hmap = nodesOf5(this);
        Iterator it = iteratorOfSet(entrySetOf(hmap));
        while (hasNextEntry(it)) {
            // The iterator is raw, so each entry is cast to Map.Entry before its value is read.
            // Keys are dropped, and the order follows the entry iteration.
            Map.Entry pair = (Map.Entry)nextEntry(it);
            addNodeToList(list, entryValue(pair));
        }
        return list;
    }
/**
 *run 'action' if defined
 */
    public void run() {
        // The action is read twice, through sites 58 and 60. A new ViewCallback wrapping this view
        // is built for each run, and nothing happens when the first read yields null.
        if (actionField(this) != null)
            runAction(actionOf(this), new ViewCallback(this), responseOf2(this));
    }
//call sites, each linked once through the bootstrap and cached in its own cell
    private static CallSite linkSite(int cell, MethodType type) {
        // Returns the call site cached in the given cell. On first use it links the site by
        // invoking the bootstrap with this class's lookup, an empty name and the requested type.
        // Cell 1 holds the bootstrap handle, so call sites use cells 0 and 2 through 61 of the 62.
        CallLinker linked = CallLinker.cells.get(cell);
        if (linked == null) {
            try {
                // Two threads can both get here. keep lets only the first stored result stand, and
                // both continue with it.
                linked = CallLinker.keep(cell,
                        CallLinker.link(bootstrapHandle(), MethodHandles.lookup(), "", type),
                        null);
            } catch (LinkageError error) {
                // The error is stored rather than thrown directly, so this call and every later
                // one on the cell throw it from get() without retrying. Errors that are not
                // LinkageErrors escape uncached, so the next call tries again.
                linked = CallLinker.keep(cell, null, error);
            }
        }
        // Throws the cached error if linking failed. Otherwise returns the stored CallSite.
        return (CallSite)linked.get();
    }
    private static MethodHandle bootstrapHandle() {
        // Resolves the bootstrap as a static method of CallBootstrap with an empty name and the
        // three-Object type. Cell 1 caches either the handle or a LinkageError.
        CallLinker linked = CallLinker.cells.get(1);
        if (linked == null) {
            try {
                linked = CallLinker.keep(1,
                        MethodHandles.lookup().findStatic(CallBootstrap.class, "", objectType3()),
                        null);
            } catch (ReflectiveOperationException e) {
                // A reflective lookup failure is converted by failure() into a LinkageError. It
                // then fits the cell's error slot and is thrown again just like a link failure.
                linked = CallLinker.keep(1, null, CallLinker.failure(e));
            } catch (LinkageError e) {
                linked = CallLinker.keep(1, null, e);
            }
        }
        // An error thrown here is caught by linkSite's LinkageError handler, so it is cached in
        // the calling site's cell as well.
        return (MethodHandle)linked.get();
    }
//call site types
    private static MethodType objectType3() {
        // Also the bootstrap's type: the bootstrap takes the lookup, the name and the call site
        // type as three Objects, which matches the three arguments linkSite passes.
        return MethodType.methodType(Object.class, Object.class, Object.class, Object.class);
    }
    /**
     * Each helper builds a fresh MethodType. Its return and parameter types must equal the casts
     * used at invokeExact, for example an Iterator result taking one Object in templateIterator.
     */
    private static MethodType iteratorType() {
        return MethodType.methodType(Iterator.class, Object.class);
    }
    private static MethodType arrayListType() {
        return MethodType.methodType(ArrayList.class, Object.class);
    }
    private static MethodType booleanType() {
        // The return type is primitive boolean, so callers cast with (boolean), not (Boolean), to
        // match under invokeExact.
        return MethodType.methodType(boolean.class, Object.class);
    }
    private static MethodType objectType() {
        return MethodType.methodType(Object.class, Object.class);
    }
    private static MethodType pairBooleanType() {
        return MethodType.methodType(boolean.class, Object.class, Object.class);
    }
    private static MethodType stringType() {
        return MethodType.methodType(String.class, Object.class);
    }
    private static MethodType pairTemplateType() {
        return MethodType.methodType(Template.class, Object.class, Object.class);
    }
    private static MethodType templateSetterType() {
        return MethodType.methodType(void.class, Object.class, Template.class);
    }
    private static MethodType actionSetterType() {
        return MethodType.methodType(void.class, Object.class, Action.class);
    }
    private static MethodType templateType() {
        return MethodType.methodType(Template.class, Object.class);
    }
    private static MethodType modelType() {
        return MethodType.methodType(TemplateModel.class, Object.class);
    }
    private static MethodType nodesSetterType() {
        return MethodType.methodType(void.class, Object.class, HashMap.class);
    }
    private static MethodType hashMapType() {
        return MethodType.methodType(HashMap.class, Object.class);
    }
    private static MethodType pairVoidType() {
        return MethodType.methodType(void.class, Object.class, Object.class);
    }
    private static MethodType pairObjectType() {
        return MethodType.methodType(Object.class, Object.class, Object.class);
    }
    private static MethodType dataStoreType() {
        return MethodType.methodType(DataStore.class, Object.class);
    }
    private static MethodType responseType() {
        return MethodType.methodType(Response.class, Object.class);
    }
    private static MethodType methodLookupType() {
        return MethodType.methodType(Method.class, Object.class, Object.class, Class[].class);
    }
    private static MethodType classType() {
        return MethodType.methodType(Class.class, Object.class);
    }
    private static MethodType invokeType() {
        return MethodType.methodType(Object.class, Object.class, Object.class, Object[].class);
    }
    private static MethodType voidType() {
        return MethodType.methodType(void.class, Object.class);
    }
    private static MethodType observableListType() {
        // Takes no parameters, which matches newList invoking its target with no arguments.
        return MethodType.methodType(ObservableList.class);
    }
    private static MethodType setType() {
        return MethodType.methodType(Set.class, Object.class);
    }
    private static MethodType actionType() {
        return MethodType.methodType(Action.class, Object.class);
    }
    private static MethodType tripleVoidType() {
        return MethodType.methodType(void.class, Object.class, Object.class, Object.class);
    }
//call sites used by getTemplate
    private static Iterator templateIterator(Object p0) {
        try {
            // The (Iterator) cast and the single Object argument must match iteratorType exactly,
            // because invokeExact does not adapt types. The target is read from the cached site on
            // every call, and any throwable is passed on unchanged through rethrow.
            return (Iterator)linkSite(0, iteratorType()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw CallLinker.rethrow(t);
        }
    }
    private static ArrayList templateList(Object p0) {
        try {
            return (ArrayList)linkSite(2, arrayListType()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw CallLinker.rethrow(t);
        }
    }
    private static boolean hasNextTemplate(Object p0) {
        try {
            // A (Boolean) cast would not match the site type, and invokeExact would throw
            // WrongMethodTypeException.
            return (boolean)linkSite(3, booleanType()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw CallLinker.rethrow(t);
        }
    }
    private static Object nextTemplate(Object p0) {
        try {
            // The (Object) cast fixes the call's return type at Object, which invokeExact requires
            // in order to match objectType.
            return (Object)linkSite(4, objectType()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw CallLinker.rethrow(t);
        }
    }
    private static boolean sameName(Object p0, Object p1) {
        try {
            return (boolean)linkSite(5, pairBooleanType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw CallLinker.rethrow(t);
        }
    }
    private static String nameOf(Object p0) {
        try {
            return (String)linkSite(6, stringType()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw CallLinker.rethrow(t);
        }
    }
//call sites used by setTemplate(String)
    private static Template findTemplate(Object p0, Object p1) {
        try {
            // Cells 7 to 16 serve the one-argument setTemplate. The first argument is the view and
            // the second is the name.
            return (Template)linkSite(7, pairTemplateType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw CallLinker.rethrow(t);
        }
    }
    private static void selectTemplate(Object p0, Template p1) {
        try {
            // No cast is used, because a call used as a statement matches a void site type.
            linkSite(8, templateSetterType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw CallLinker.rethrow(t);
        }
    }
    private static void setAction(Object p0, Action p1) {
        try {
            linkSite(9, actionSetterType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw CallLinker.rethrow(t);
        }
    }
    private static Template selectedTemplateOf(Object p0) {
        try {
            return (Template)linkSite(10, templateType()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw CallLinker.rethrow(t);
        }
    }
    private static TemplateModel modelOf(Object p0) {
        try {
            return (TemplateModel)linkSite(11, modelType()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw CallLinker.rethrow(t);
        }
    }
    private static Template currentTemplateOf(Object p0) {
        try {
            return (Template)linkSite(12, templateType()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw CallLinker.rethrow(t);
        }
    }
    private static void setNodes(Object p0, HashMap p1) {
        try {
            linkSite(13, nodesSetterType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw CallLinker.rethrow(t);
        }
    }
    private static HashMap nodesOf(Object p0) {
        try {
            return (HashMap)linkSite(14, hashMapType()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw CallLinker.rethrow(t);
        }
    }
    private static TemplateModel modelOf2(Object p0) {
        try {
            return (TemplateModel)linkSite(15, modelType()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw CallLinker.rethrow(t);
        }
    }
    private static Template currentTemplateOf2(Object p0) {
        try {
            return (Template)linkSite(16, templateType()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw CallLinker.rethrow(t);
        }
    }
//call sites used by isTemplateExist
    private static Iterator templateIterator2(Object p0) {
        try {
            // Cells 17 to 22 repeat the shapes of cells 0 and 2 to 6 but are linked separately.
            return (Iterator)linkSite(17, iteratorType()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw CallLinker.rethrow(t);
        }
    }
    private static ArrayList templateList2(Object p0) {
        try {
            return (ArrayList)linkSite(18, arrayListType()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw CallLinker.rethrow(t);
        }
    }
    private static boolean hasNextTemplate2(Object p0) {
        try {
            return (boolean)linkSite(19, booleanType()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw CallLinker.rethrow(t);
        }
    }
    private static Object nextTemplate2(Object p0) {
        try {
            return (Object)linkSite(20, objectType()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw CallLinker.rethrow(t);
        }
    }
    private static boolean sameName2(Object p0, Object p1) {
        try {
            return (boolean)linkSite(21, pairBooleanType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw CallLinker.rethrow(t);
        }
    }
    private static String nameOf2(Object p0) {
        try {
            return (String)linkSite(22, stringType()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw CallLinker.rethrow(t);
        }
    }
//call sites used by removeTemplate and addTemplate
    private static boolean removeMatching(Object p0, Object p1) {
        try {
            // Cell 23 receives the template list and a TemplateNameFilter. removeTemplate drops
            // its boolean result.
            return (boolean)linkSite(23, pairBooleanType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw CallLinker.rethrow(t);
        }
    }
    private static ArrayList templateList3(Object p0) {
        try {
            return (ArrayList)linkSite(24, arrayListType()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw CallLinker.rethrow(t);
        }
    }
    private static void removeTemplateNamed(Object p0, Object p1) {
        try {
            // A void site taking two Objects: the view and the name to remove.
            linkSite(25, pairVoidType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw CallLinker.rethrow(t);
        }
    }
    private static String templateNameOf(Object p0) {
        try {
            return (String)linkSite(26, stringType()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw CallLinker.rethrow(t);
        }
    }
    private static boolean addItem(Object p0, Object p1) {
        try {
            // Cell 27 takes the list and the template. addTemplate ignores the boolean it returns.
            return (boolean)linkSite(27, pairBooleanType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw CallLinker.rethrow(t);
        }
    }
    private static ArrayList templateList4(Object p0) {
        try {
            return (ArrayList)linkSite(28, arrayListType()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw CallLinker.rethrow(t);
        }
    }
//call sites used by getNode, getSelectedTemplate and getDatas
    private static Object lookupNode(Object p0, Object p1) {
        try {
            // Cell 29 takes the node map and the id. getNode casts the Object result to Node.
            return (Object)linkSite(29, pairObjectType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw CallLinker.rethrow(t);
        }
    }
    private static HashMap nodesOf2(Object p0) {
        try {
            return (HashMap)linkSite(30, hashMapType()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw CallLinker.rethrow(t);
        }
    }
    private static Template selectedTemplateOf2(Object p0) {
        try {
            return (Template)linkSite(31, templateType()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw CallLinker.rethrow(t);
        }
    }
    private static DataStore datasOf(Object p0) {
        try {
            return (DataStore)linkSite(32, dataStoreType()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw CallLinker.rethrow(t);
        }
    }
//call sites used by setTemplate(String, Action)
    private static void selectTemplate2(Object p0, Template p1) {
        try {
            // Cells 33 to 42 belong to the two-argument setTemplate and are linked independently
            // of cells 7 to 16.
            linkSite(33, templateSetterType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw CallLinker.rethrow(t);
        }
    }
    private static Template findTemplate2(Object p0, Object p1) {
        try {
            return (Template)linkSite(34, pairTemplateType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw CallLinker.rethrow(t);
        }
    }
    private static void setAction2(Object p0, Action p1) {
        try {
            linkSite(35, actionSetterType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw CallLinker.rethrow(t);
        }
    }
    private static Template selectedTemplateOf3(Object p0) {
        try {
            return (Template)linkSite(36, templateType()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw CallLinker.rethrow(t);
        }
    }
    private static TemplateModel modelOf3(Object p0) {
        try {
            return (TemplateModel)linkSite(37, modelType()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw CallLinker.rethrow(t);
        }
    }
    private static Template currentTemplateOf3(Object p0) {
        try {
            return (Template)linkSite(38, templateType()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw CallLinker.rethrow(t);
        }
    }
    private static void setNodes2(Object p0, HashMap p1) {
        try {
            linkSite(39, nodesSetterType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw CallLinker.rethrow(t);
        }
    }
    private static HashMap nodesOf3(Object p0) {
        try {
            return (HashMap)linkSite(40, hashMapType()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw CallLinker.rethrow(t);
        }
    }
    private static TemplateModel modelOf4(Object p0) {
        try {
            return (TemplateModel)linkSite(41, modelType()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw CallLinker.rethrow(t);
        }
    }
    private static Template currentTemplateOf4(Object p0) {
        try {
            return (Template)linkSite(42, templateType()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw CallLinker.rethrow(t);
        }
    }
//call sites used by addNode and getResponse
    private static Object putNode(Object p0, Object p1, Object p2) {
        try {
            return (Object)linkSite(43, objectType3()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable t) {
            throw CallLinker.rethrow(t);
        }
    }
    private static HashMap nodesOf4(Object p0) {
        try {
            return (HashMap)linkSite(44, hashMapType()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw CallLinker.rethrow(t);
        }
    }
    private static Response responseOf(Object p0) {
        try {
            return (Response)linkSite(45, responseType()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw CallLinker.rethrow(t);
        }
    }
//call sites used by callMethod
    private static Method lookupMethod(Object p0, Object p1, Class[] p2) {
        try {
            // The parameter array is typed Class[] both here and in methodLookupType, which
            // invokeExact requires.
            return (Method)linkSite(46, methodLookupType()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable t) {
            throw CallLinker.rethrow(t);
        }
    }
    private static Class classOf(Object p0) {
        try {
            return (Class)linkSite(47, classType()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw CallLinker.rethrow(t);
        }
    }
    private static Object invokeMethod(Object p0, Object p1, Object[] p2) {
        try {
            // Whatever the target throws is passed on unchanged, so callMethod's catch sees it as
            // it was thrown.
            return (Object)linkSite(48, invokeType()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable t) {
            throw CallLinker.rethrow(t);
        }
    }
    private static void printError(Object p0) {
        try {
            // This call runs inside callMethod's catch block, so if reporting fails, that
            // throwable escapes callMethod.
            linkSite(49, voidType()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw CallLinker.rethrow(t);
        }
    }
//call sites used by getNodes
    private static ObservableList newList() {
        try {
            // The only zero-argument site, matching observableListType.
            return (ObservableList)linkSite(50, observableListType()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallLinker.rethrow(t);
        }
    }
    private static Iterator iteratorOfSet(Object p0) {
        try {
            return (Iterator)linkSite(51, iteratorType()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw CallLinker.rethrow(t);
        }
    }
    private static Set entrySetOf(Object p0) {
        try {
            // Cells 50 to 57 serve getNodes.
            return (Set)linkSite(52, setType()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw CallLinker.rethrow(t);
        }
    }
    private static HashMap nodesOf5(Object p0) {
        try {
            return (HashMap)linkSite(53, hashMapType()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw CallLinker.rethrow(t);
        }
    }
    private static boolean hasNextEntry(Object p0) {
        try {
            return (boolean)linkSite(54, booleanType()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw CallLinker.rethrow(t);
        }
    }
    private static Object nextEntry(Object p0) {
        try {
            return (Object)linkSite(55, objectType()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw CallLinker.rethrow(t);
        }
    }
    private static boolean addNodeToList(Object p0, Object p1) {
        try {
            return (boolean)linkSite(56, pairBooleanType()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw CallLinker.rethrow(t);
        }
    }
    private static Object entryValue(Object p0) {
        try {
            return (Object)linkSite(57, objectType()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw CallLinker.rethrow(t);
        }
    }
//call sites used by run
    private static Action actionField(Object p0) {
        try {
            // Cells 58 to 61 serve run. Cell 61 is the last of the 62 slots.
            return (Action)linkSite(58, actionType()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw CallLinker.rethrow(t);
        }
    }
    private static void runAction(Object p0, Object p1, Object p2) {
        try {
            // Takes the action, the new ViewCallback and the response, in that order.
            linkSite(59, tripleVoidType()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable t) {
            throw CallLinker.rethrow(t);
        }
    }
    private static Action actionOf(Object p0) {
        try {
            return (Action)linkSite(60, actionType()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw CallLinker.rethrow(t);
        }
    }
    private static Response responseOf2(Object p0) {
        try {
            return (Response)linkSite(61, responseType()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw CallLinker.rethrow(t);
        }
    }
//linkage support
    private static final class CallLinker {
        /**
         * One slot for each cell index from 0 to 61. A slot stays null until a link attempt stores
         * a CallLinker, and keep never overwrites a filled slot.
         */
        static final AtomicReferenceArray<CallLinker> cells =
            new AtomicReferenceArray<>(62);
        /**
         * A successful link stores the value with a null error. A failure stores a null value and
         * the error.
         */
        private final Object value;
        private final LinkageError error;
        CallLinker(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }
        static CallLinker keep(int cell, Object value, LinkageError error) {
            // compareAndSet from null lets the first finisher win. The re-read returns the winner
            // even when this call's new CallLinker was discarded.
            cells.compareAndSet(cell, null, new CallLinker(value, error));
            return cells.get(cell);
        }
        Object get() {
            // The same error instance is thrown on every use, so its stack trace shows the first
            // failed link, not the current call.
            if (error != null)
                throw error;
            else
                return value;
        }
        static Object link(
            MethodHandle bootstrap,
            Object... arguments) {
            try {
                // The arguments are the lookup, the name and the MethodType, so arguments[2] is
                // the requested type checked below.
                Object value = bootstrap.invokeWithArguments(arguments);
                // A result that is not a CallSite, or one whose type does not match, throws an
                // exception that is not an Error, so the catch wraps it in BootstrapMethodError.
                // For example, if cell 0 asks for (Object)Iterator but receives a site whose
                // target is (Object)Object, linking fails here.
                if (!(value instanceof CallSite))
                    throw new ClassCastException();
                if (!((CallSite)value).getTarget().type().
                        equals(arguments[2]))
                    throw new WrongMethodTypeException();
                return value;
            } catch (Error e) {
                // Errors thrown by the bootstrap, including LinkageErrors, pass through unwrapped
                // so that linkSite can cache them as they are.
                throw e;
            } catch (Throwable t) {
               // Every other throwable becomes a BootstrapMethodError. That is a LinkageError, so
               // linkSite caches it.
               throw new BootstrapMethodError(t);
            }
        }
        static Object constant(
            MethodHandle bootstrap,
            Object... arguments) {
            // The bootstrap must take at least two parameters with a Lookup first. Otherwise a
            // bare BootstrapMethodError is thrown.
            try {
                //the 1st argument must by Lookup
                if (bootstrap.type().parameterCount() < 2 ||
                        bootstrap.type().parameterType(0) !=
                        MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                // The bootstrap's result goes through an identity handle for the class in
                // arguments[2]. invoke, unlike invokeExact, converts the value to that type, so an
                // incompatible result throws ClassCastException, which the catch then wraps.
                return MethodHandles.identity(((Class<?>)arguments[2])).invoke(
                    bootstrap.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
               throw new BootstrapMethodError(t);
            }
        }
        static LinkageError failure(ReflectiveOperationException failure) {
            //reflection failure is a bootstrap failure
            if (failure.getCause() instanceof LinkageError)
                return (LinkageError)failure.getCause();
            // Starts from the most general mapping. The checks below replace it with a more
            // specific error type, and at most one can apply, since the three exception classes
            // are unrelated types.
            LinkageError error =
                new IncompatibleClassChangeError(failure.getMessage());
            if (failure instanceof IllegalAccessException)
                error = new IllegalAccessError(failure.getMessage());
            if (failure instanceof NoSuchMethodException)
                error = new NoSuchMethodError(failure.getMessage());
            if (failure instanceof NoSuchFieldException)
                error = new NoSuchFieldError(failure.getMessage());
            // The cause is the original cause when there is one, otherwise the exception itself.
            // initCause succeeds because the error was just built with a message and no cause.
            error.initCause(failure.getCause() == null ? failure :
                            failure.getCause());
            return error;
        }
        static <T extends Throwable>RuntimeException rethrow(Throwable cause) throws T {
            // The unchecked cast throws the throwable as it is, checked or not, with no wrapping,
            // so the method never returns normally. The RuntimeException return type lets callers
            // write throw rethrow(t), so the compiler sees the path end.
            throw (T)cause;
        }
    }
}
