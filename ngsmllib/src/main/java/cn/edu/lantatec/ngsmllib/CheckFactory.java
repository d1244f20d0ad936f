/*
 * Validates dom4j documents against a model tree that is built once from NGSML and held by a
 * single shared instance, and answers path queries about that model. findNode walks an absolute
 * slash path down from the model root, looking into choice nodes one level deep, and the check
 * methods use it to map each document node to its model node. check recurses over the elements:
 * checkSequence enforces required attributes, child counts, child order by sequence number and the
 * origin/file rule, and checkNode enforces text content and attribute value types, throwing
 * NGSMLException at the first failure. find wraps a model node and copies of its children in a
 * Checker, and buildNew starts a document with the root element and its attributes.
 */
package cn.edu.lantatec.ngsmllib;

import cn.edu.lantatec.ngsmllib.NGSMLException.Error;
import cn.edu.lantatec.ngsmllib.node.BasicAttribute;
import cn.edu.lantatec.ngsmllib.node.ChoiceElement;
import cn.edu.lantatec.ngsmllib.node.DefaultElement;
import cn.edu.lantatec.ngsmllib.node.NGSAttribute;
import cn.edu.lantatec.ngsmllib.node.NGSAttribute.AttributeUse;
import cn.edu.lantatec.ngsmllib.node.NGSElement;
import cn.edu.lantatec.ngsmllib.node.NGSML;
import cn.edu.lantatec.ngsmllib.node.NGSNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * NGSML Factory
 */
public class CheckFactory{

	/**
	 * Created eagerly during class initialization, so the model tree is built exactly once, before
	 * getInstance can return anything.
	 */
	private static final CheckFactory INSTANCE = new CheckFactory();
    
	/**
	 * Root of the model tree; its name must equal the first step of every path given to isValid or
	 * findNode.
	 */
	private NGSNode model;

	/**
	 * Constructor
	 */
	private CheckFactory() {
		// Hide constructor
		init();
    }
	/**
	 * Initialize the object by building the model tree.
	 */
	private void init() {
		model = new NGSML().build();
	}

    /**
     * Get the instance
     *
     * @return the shared instance
     */
    public static CheckFactory getInstance() {
        return INSTANCE;
    }
    
    public String getVersion() {
    	return version;
    }
    
    public String getXmlns_xsi() {
    	return xmlns_xsi;
    }
    
    public String getXsi_schemaLocation() {
    	return xsi_schemaLocation;
    }

	/**
	 * Creates an empty document with the ngs root element.
	 */
	public Document buildNew() {
		// The root gets its version, schema instance namespace, schema location and file type from
		// the constants declared at the end of the class.
		Document doc = DocumentHelper.createDocument();
		doc.setXMLEncoding("UTF-8");
		Element root = doc.addElement("ngs", xmlns);
		root.addAttribute("version", version);
		root.addAttribute("xmlns:xsi", xmlns_xsi);
		root.addAttribute("xsi:schemaLocation", xsi_schemaLocation);
		root.addAttribute("refFileType", refFileType);
		return doc;
	}
	
	/**
	 * Creates an empty document with the ngs root element.
	 */
	public Document buildNewSAX() {
		// Produces the same document and root as buildNew.
		Document doc = DocumentHelper.createDocument();
		doc.setXMLEncoding("UTF-8");
		Element root = doc.addElement("ngs", xmlns);
		root.addAttribute("version", version);
		root.addAttribute("xmlns:xsi", xmlns_xsi);
		root.addAttribute("xsi:schemaLocation", xsi_schemaLocation);
		root.addAttribute("refFileType", refFileType);
		return doc;
	}

	/**
	 * Checks whether an absolute path names a node of the model.
	 */
	public boolean isValid(String path) {
		// Only absolute paths are accepted, and a relative one yields false rather than an
		// exception; "/ngs/list_of_seqs/seq" splits into ngs, list_of_seqs and seq once the
		// leading slash is dropped.
		if (path.startsWith("/")) {
			String xpath = path.substring(1);
			String[] paths = xpath.split("/");
			if (!paths[0].equals(this.model.getName())) {
				return false;
			}
			NGSNode node = model;
			for (int i = 1; i < paths.length; i++) {
				// The @ marker is stripped only on the last step, and names are then compared
				// against every child whatever its kind, so "/ngs/x" and "/ngs/@x" resolve to the
				// same model node.
				if (i == paths.length - 1 && paths[i].startsWith("@")) {
					paths[i] = paths[i].substring(1);
				}
				boolean match = false;
				// A direct child with the right name wins; a ChoiceElement is opened and its
				// children searched one level only, so a choice nested inside a choice is not
				// entered.
				for (int j = 0; j < node.getChildCount(); j++) {
					if (node.getChild(j).getName().equals(paths[i])) {
						node = node.getChild(j);
						match = true;
						break;
					} else if (node.getChild(j) instanceof ChoiceElement) {
						for (int k = 0; k < node.getChild(j).getChildCount(); k++) {
							if (node.getChild(j).getChild(k).getName()
									.equals(paths[i])) {
								node = node.getChild(j).getChild(k);
								match = true;
								break;
							}
						}
						// The step is matched inside the choice, so stop scanning the old children.
						if (match) {
							break;
						}
					} else {
						match = false;
					}
				}
				// The walk stops at the first step that no child matches.
				if (!match) {
					return false;
				}
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Looks up the model node for an absolute path; a leading '@' on the
	 * last step names an attribute.
	 */
	public NGSNode findNode(String path) throws NGSMLException {
		// Same walk as isValid, but a bad root, an unmatched step or a relative path throws, and
		// the node reached by the last step is returned; "/ngs" returns the model root itself.
		if (path.startsWith("/")) {
			String xpath = path.substring(1);
			String[] paths = xpath.split("/");
			if (!paths[0].equals(this.model.getName())) {
				throw new NGSMLException(path, "Invalid Root! Root is " + paths[0], Error.InvalidElement);
			}
			NGSNode node = model;
			for (int i = 1; i < paths.length; i++) {
				if (i == paths.length - 1 && paths[i].startsWith("@")) {
					paths[i] = paths[i].substring(1);
				}
				boolean match = false;
				for (int j = 0; j < node.getChildCount(); j++) {
					if (node.getChild(j).getName().equals(paths[i])) {
						node = node.getChild(j);
						match = true;
						break;
					} else if (node.getChild(j) instanceof ChoiceElement) {
						for (int k = 0; k < node.getChild(j).getChildCount(); k++) {
							if (node.getChild(j).getChild(k).getName().equals(paths[i])) {
								node = node.getChild(j).getChild(k);
								match = true;
								break;
							}
						}
						if (match) {
							break;
						}
					} else {
						match = false;
					}
				}
				if (!match) {
					throw new NGSMLException(path, "Invalid Element!", Error.InvalidElement);
				}
			}
			return node;
		} else {
			throw new NGSMLException(path, "Invalid Path!", Error.Default);
		}
	}

	/**
	 * Builds a Checker describing the node at the path and its children.
	 */
	public Checker find(String path) throws NGSMLException {
		// An attribute node gets a Checker holding a copy and its value type, with no children; an
		// element node gets copies of its direct attributes and elements.
		NGSNode node = findNode(path);
		if (node instanceof NGSAttribute) {
			NGSNode cnode = cloneAttr(node);
			return new Checker(path, cnode, ((NGSAttribute) node).getValueType());
		} else {
			NGSNode cnode = cloneElement(node);
			List<DefaultElement> elements = new ArrayList<DefaultElement>();
			List<BasicAttribute> attrs = new ArrayList<BasicAttribute>();
			for(int i=0; i<node.getChildCount(); i++) {
				NGSNode child = node.getChild(i);
				if(child instanceof NGSAttribute) {
					attrs.add(cloneAttr(child));
				} else if(child instanceof ChoiceElement) {
					for(int j=0; j<child.getChildCount(); j++) {
						NGSNode ch = child.getChild(j);
						elements.add(cloneElement(ch));
					}
				} else if (child instanceof NGSElement) {
					elements.add(cloneElement(child));
				}
			}
			return new Checker(path, cnode, elements, attrs);
		}
	}
	
	/**
	 * Validates the whole document against the model; throws on the first
	 * error found.
	 */
	@SuppressWarnings("unchecked")
	public int check(Document doc) throws NGSMLException {
		// Always returns 0; any failure surfaces as an NGSMLException.
		Element root = doc.getRootElement();
		check(root);
		return 0;
	}
	
	/**
	 * Validates an element, its attributes and, recursively, its children.
	 */
	@SuppressWarnings("unchecked")
	private boolean check(Element ele) throws NGSMLException {
		// Counts and order of this element's children are checked before any child is visited, so
		// errors nearer the root are reported first.
		checkSequence(ele);
		for(int i=0; i<ele.attributeCount(); i++){
			Attribute a = ele.attribute(i);
			checkNode(a);
		}
		for(int j=0; j<ele.elements().size(); j++) {
			Element e = ele.elements().get(j);
			// Each child's content is checked here rather than in its own call, so checkNode
			// checks the root's attributes but never the root's text.
			checkNode(e);
			check(e);
		}
		return true;
	}
	
	/**
	 * Checks text content of an element or the value type of an attribute.
	 */
	private boolean checkNode(Node n) throws NGSMLException {
		// dom4j paths of namespaced nodes are normalized first so that findNode can match them by
		// plain name.
		String xpath = detachNs(n.getPath());
		NGSNode node = this.findNode(xpath);
		if (node instanceof NGSElement) {
			NGSElement e = (NGSElement) node;
			// Whitespace-only text is allowed in elements that take no text, which permits
			// indentation between child elements.
			if (!e.isText() && !n.getText().trim().isEmpty() ) {
				throw new NGSMLException(xpath, e.getName() + " have content!", Error.InvalidType);
			}
		} else if (node instanceof NGSAttribute) {
			NGSAttribute a = (NGSAttribute) node;
			if( !a.getValueType().isValid(((Attribute) n).getValue())) {
				throw new NGSMLException(xpath, a.getName() + " wrong value type!", Error.InvalidType);
			}
		}
		return true;
	}

	/**
	 * Checks required attributes, child counts and order, and the
	 * origin/file choice.
	 */
	@SuppressWarnings("unchecked")
	private boolean checkSequence(Element parent) throws NGSMLException {
		// Collects each allowed child element name with its sequence number for the ordering pass
		// below.
		NGSNode pnode = findNode(detachNs(parent.getPath()));
		Map<String, Integer> map = new HashMap<String, Integer>();
		for (int i = 0; i < pnode.getChildCount(); i++) {
			NGSNode child = pnode.getChild(i);
			if (child instanceof NGSAttribute
					&& ((NGSAttribute) child).getUse() == AttributeUse.required
					&& parent.attribute(child.getName()) == null) {
				throw new NGSMLException(detachNs(parent.getPath()), child.getName() + " is required!",
						Error.InvalidElement);
			}
			if (child instanceof NGSElement) {
				int no = ((NGSElement) child).getSeqno();
				int min = ((NGSElement) child).getMinCount();
				int max = ((NGSElement) child).getMaxCount();
				// Only a minimum of exactly 1 is enforced here, and the choice entry is skipped
				// because its members are covered by the origin/file rule further down.
				if (min == 1 && !child.getName().equals("choice")
						&& parent.elements(child.getName()).size() < 1) {
					throw new NGSMLException(detachNs(parent.getPath()), child
							.getName()
							+ " is required!", Error.InvalidCount);
				}
				// Likewise only a maximum of exactly 1 is enforced.
				if (max == 1 && parent.elements(child.getName()).size() > 1) {
					throw new NGSMLException(detachNs(parent.getPath()), child
							.getName()
							+ " is more than 1!", Error.InvalidCount);
				}
				// The choice contributes origin and file at -1, and its own name with its sequence
				// number.
				if(child.getName().equals("choice")) {
					map.put("origin", -1);
					map.put("file", -1);
				}
				map.put(child.getName(), no);
			}
		}
		
		// -2 lies below every sequence number and below -1. With seqnos a=1 and b=2, the order a,b
		// sets currentNo to 1 and then 2, while b,a finds 1 < 2 and throws. Once origin or file
		// appears, currentNo becomes -1 and every later element must also be origin or file.
		int currentNo = -2;
		for (int i = 0; i < parent.elements().size(); i++) {
			Element e = parent.elements().get(i);
			Integer no = map.get(e.getName());
			// Names missing from the model's children, including attribute names used as element
			// names, are rejected.
			if (no == null) {
				throw new NGSMLException(detachNs(parent.getPath()), e.getName() + " is unknow element!",
						Error.InvalidElement);
			}
			if (currentNo == -1 ) {
				if (no != -1) {
					throw new NGSMLException(detachNs(parent.getPath()), e.getName() + " is in wrong sequence!",
							Error.WrongSequence);
				}
			} else if(no < currentNo && no != -1) {
				throw new NGSMLException(detachNs(parent.getPath()), e.getName() + " is in wrong sequence!",
						Error.WrongSequence);
			} else {
				currentNo = no;
			}
		}
		// origin and file exclude each other in any element.
		int n1 = parent.elements("origin").size();
		int n2 = parent.elements("file").size();
		if(n1>=1 && n2>=1 ) {
			throw new NGSMLException(detachNs(parent.getPath()), "Cannot exist togethor: origin and file!", Error.InvalidElement);
		}
		{
			String parentPath = detachNs(parent.getPath());
			// Under seq and qual entries one of the two kinds must be present; elsewhere neither
			// is required.
			if( (parentPath.equals("/ngs/list_of_seqs/seq") || parentPath.equals("/ngs/list_of_quals/qual")) 
					&& n1==0 && n2==0 ) {
				throw new NGSMLException(detachNs(parent.getPath()), "Must exist one: origin and file!", Error.InvalidElement);
			}
		}
		return true;
	}
	
	/**
	 * Turns dom4j's namespaced path steps into plain element names.
	 */
	private static String detachNs(String xpath) {
		return xpath.replaceAll("/\\*\\[name\\(\\)='(\\w*)'\\]", "/$1");
	}
	
	/**
	 * Copies the name, value type, default and use into a new BasicAttribute, so changes to the
	 * copy leave the shared model tree alone.
	 */
	private BasicAttribute cloneAttr(NGSNode node) {
		NGSAttribute attr = (NGSAttribute) node;
		@SuppressWarnings("rawtypes")
		BasicAttribute cloneNode = new BasicAttribute(attr.getName(), attr.getValueType());
		cloneNode.setDefaultValue(attr.getDefaultValue());
		cloneNode.setUse(attr.getUse());
		return cloneNode;
	}
	
	/**
	 * Copies the counts, sequence number and text flag into a new DefaultElement; the element's
	 * own children are not copied.
	 */
	private DefaultElement cloneElement(NGSNode node) {
		NGSElement ele = (NGSElement) node;
		DefaultElement cloneNode = new DefaultElement(ele.getName());
		cloneNode.setMaxCount(ele.getMaxCount());
		cloneNode.setMinCount(ele.getMinCount());
		cloneNode.setSeqno(ele.getSeqno());
		cloneNode.setText(ele.isText());
		return cloneNode;
	}
	
    /**
     * The version
     */
    final public static String version = "2.0";
    
    /**
     * Namespace of the NGS Markup Language.
     */
    final public static String xmlns = "http://www.ngsml-schema.example/ngsml/version1";
    
    /**
     * XML schema namespace with which validity is checked with.
     */
    final public static String xmlns_xsi = "http://www.w3.org/2001/XMLSchema-instance";

    /**
     * Namespace and schema document separated by a space, the pair form that xsi:schemaLocation
     * expects.
     */
    final public static String xsi_schemaLocation = "http://www.ngsml-schema.example/ngsml/version1 http://www.ngsml-schema.example/ngsml/ngsml.xsd";

    /**
     * Value written to the root's refFileType attribute by buildNew and buildNewSAX.
     */
    final public static String refFileType = "NGSML";
    
}
