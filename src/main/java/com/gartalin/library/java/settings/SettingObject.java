package com.gartalin.library.java.settings;

import com.gartalin.library.java.crypto.CryptoFailedException;
import com.gartalin.library.java.crypto.CryptoObject;
import com.gartalin.library.java.datetime.DateTimeObject;
import com.gartalin.library.java.exceptions.FSIException;
import com.gartalin.library.java.file.XMLUtils;
import com.gartalin.library.java.utils.Base64Utils;
import com.gartalin.library.java.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Object representation of an XML setting.
 * 
 * @param <T>
 *            the type value for this object.
 */
public abstract class SettingObject<T> {

	/** The name given for this setting */
	private final String name;
	/** The date when the value was changed */
	private final AtomicReference<DateTimeObject> dateChanged;
	/** The change listeners attached to this Setting */
	private final List<SettingChangedListener<T>> listeners;
	/** The attributes to use in the xml node, except the date attribute */
	private final Map<String, String> xmlAttributes;
	/** The XML containers this setting belongs to */
	private final List<String> xmlContainers;
	/** If the setting is listening for value change events */
	private final AtomicBoolean listeningForChanges;
	/** If the setting considers the date of change when saving */
	private final AtomicBoolean usesDateAttrib;
	/** The instance of the CryptoObject specifying how to encrypt */
	private CryptoObject cryptoObject;

	/** The 'date' attribute name for the XML node */
	static final String XML_ATTR_DATE = "date";
	/** The 'encrypted' attribute name for the XML node */
	static final String XML_ATTR_ENC = "encrypted";

	/**
	 * Creates a new SettingObject instance.
	 * 
	 * @param Name
	 *            the name of this setting.
	 * @param Date
	 *            the date that the value was last changed.
	 */
	SettingObject(String Name, DateTimeObject Date) {
		// The name becomes the XML element name, both when saving and when looking the node up.
		if (!StringUtils.isStringValid(Name)) {
			throw new IllegalArgumentException("Setting name is invalid: "
					+ Name);
		}
		this.name = Name;
		dateChanged = new AtomicReference<DateTimeObject>();
		dateChanged.set(Date);
		listeners =
				Collections
						.synchronizedList(new ArrayList<SettingChangedListener<T>>());
		listeningForChanges = new AtomicBoolean(true);
		usesDateAttrib = new AtomicBoolean(true);
		xmlAttributes = new HashMap<String, String>();
		// Every setting starts with encrypted=false, which counts toward the attribute size
		// compared in equals.
		xmlAttributes.put(XML_ATTR_ENC, "false");
		xmlContainers = Collections.synchronizedList(new ArrayList<String>());
	}

	/**
	 * Allows the user to indicate to not add the date when saving.
	 * 
	 * @param UsesDate
	 *            True if the setting should write out and consider the date.
	 */
	public void SetUsesDateAttribute(boolean UsesDate) {
		usesDateAttrib.set(UsesDate);
	}

	/**
	 * Indicates if the setting is going to save out the date attribute
	 * 
	 * @return True for will write out, False for will not write out.
	 */
	boolean UsesDateAttribute() {
		return usesDateAttrib.get();
	}

	/**
	 * Internal.
	 * 
	 * @param thisCryptoObject
	 */
	void SetCryptoObject(CryptoObject thisCryptoObject) {
		this.cryptoObject = thisCryptoObject;
	}

	/**
	 * Indicates which container the setting belongs too. Use
	 * {@link #SetXMLContainers(List)} if the setting has multiple levels of
	 * containers.
	 * 
	 * @param newName
	 *            The name of a XML container to group this setting with. For
	 *            example: &ltmy-container&gt
	 */
	public void SetXMLContainerName(String newName) {
		// Any earlier containers are replaced, leaving a single level.
		xmlContainers.clear();
		xmlContainers.add(newName);
	}

	/**
	 * Indicates which containers the setting belongs too. This is how to
	 * indicate a multiple level of containers for a setting.
	 * 
	 * @param Containers
	 */
	public void SetXMLContainers(List<String> Containers) {
		xmlContainers.clear();
		xmlContainers.addAll(Containers);
	}

	/**
	 * Retrieves the container(s) of the XML node for the setting.
	 * 
	 * @return the container(s) of the XML node.
	 */
	List<String> GetXMLContainers() {
		// This is a read-only view backed by the live list, so later calls to SetXMLContainers
		// show through it.
		List<String> conts = Collections.unmodifiableList(xmlContainers);
		return conts;
	}

	/**
	 * Add an Attribute that is to be added to the XMLNode that will represent
	 * this setting.
	 * 
	 * @param Name
	 *            the name of the attribute, cannot be {@link #XML_ATTR_DATE}.
	 * @param Value
	 *            the value of the attribute.
	 * @throws IllegalArgumentException
	 *             if the Name is null or if its date, Value is null.
	 */
	public void AddXMLAttribute(String Name, String Value) {
		if (Name == null) {
			throw new IllegalArgumentException(
					"Attribute's name cannot be null for setting " + name);
		}
		if (Value == null) {
			throw new IllegalArgumentException(
					"Attribute's value cannot be null for setting " + name);
		}
		// "date" is reserved because saving writes it from the change date.
		if (Name.equals(XML_ATTR_DATE)) {
			throw new IllegalArgumentException("Attribute's name cannot be "
					+ XML_ATTR_DATE + ", is reserved");
		}
		xmlAttributes.put(Name, Value);
	}

	/**
	 * Removes all the XMLAttributes specified by the user for this setting.
	 */
	public void ClearXMLAttributes() {
		xmlAttributes.clear();
	}

	/**
	 * Retrieves an unmodifiable {@link Map} of the XML Attributes set by the
	 * user.
	 * 
	 * @return a read-only Map of the XML Attributes.
	 */
	Map<String, String> GetXMLAttributes() {
		return Collections.unmodifiableMap(xmlAttributes);
	}

	/**
	 * Adds a {@link SettingChangedListener} to this setting to listen for the
	 * setting value changing.
	 * 
	 * @param Listener
	 *            the listener to add to the list of listeners.
	 */
	public void AddChangeListener(SettingChangedListener<T> Listener) {
		// A listener already present, judged by equals, is not added twice.
		if (!listeners.contains(Listener)) {
			listeners.add(Listener);
		}
	}

	/**
	 * Removes a {@link SettingChangedListener} from being informed of long the
	 * life of the setting.
	 * 
	 * @param Listener
	 *            the listener to remove from the setting.
	 */
	public void RemoveChangeListener(SettingChangedListener<T> Listener) {
		listeners.remove(Listener);
	}

	/**
	 * Retrieves the name of this setting.
	 * 
	 * @return the settings name (for the XML).
	 */
	public String GetName() {
		return name;
	}

	/**
	 * Retrieves the setting value as defined by the type for the setting. See
	 * {@link #SetValue(Object)} for setting it with the type. See
	 * {@link #SetValueFromString(String)} for a way to set for all types.
	 * 
	 * @return the Object representation value for this setting.
	 */
	public abstract T GetValue();

	/**
	 * Provides a string representation of the current value of the setting.
	 * 
	 * @return a string representation of the setting's value.
	 */
	public abstract String GetValueAsString();

	/**
	 * Determines if the provided string is a valid setting value for this
	 * setting object.
	 * 
	 * @param testValue the String to test.
	 * 
	 * @return true if the value is valid for the setting object.
	 */
	public abstract boolean IsStringValidValue(String testValue);

	/**
	 * Sets the value as the Type parameter type.
	 * 
	 * @param newValue
	 *            The value of the setting.
	 */
	public final void SetValue(T newValue) {
		SetValue(newValue, false);
	}

	/**
	 * Internal method that sets the value, states if it did come from file or
	 * not.
	 * 
	 * @param newValue
	 *            The new value for the setting.
	 * @param FromFile
	 *            If the setting was set from file: true, set by user: false.
	 */
	final void SetValue(T newValue, boolean FromFile) {
		if (newValue == null) {
			throw new IllegalArgumentException(
					String.format("New value for setting %s is null\n", name));
		}
		T oldValue = GetValue();

		// GetValue must not return null here, or the equals call throws. Setting a value equal to
		// the current one fires no event and leaves the date unchanged.
		if (oldValue == newValue || oldValue.equals(newValue)) {
			return;
		}
		doSetValue(newValue);
		valueChanged(oldValue, GetValue(), FromFile);
	}

	/**
	 * Implemented by the specific setting type to properly set the value of the
	 * setting.
	 * 
	 * @param newValue
	 *            the new value to set.
	 */
	protected abstract void doSetValue(T newValue);

	/**
	 * Internal.
	 * 
	 * @param XMLElement
	 * @throws FSIException
	 */
	final void SetValueFromXML(Element XMLElement) throws FSIException {
		String xmlValue = XMLElement.getTextContent();
		String isEncryptedStr = XMLElement.getAttribute(XML_ATTR_ENC);
		// A missing attribute reads as the empty string under DOM, so it counts as not encrypted.
		// The match ignores case, so "TRUE" also counts as encrypted.
		boolean isEncrypted = isEncryptedStr.toLowerCase().equals("true");
		if (isEncrypted) {
			if (cryptoObject == null) {
				throw new FSIException("Encrypted Value",
						"Setting value is encrypted but no CryptoObject is set", null);
			}
			// The stored text is Base64 of the encrypted bytes, so it is decoded before
			// decrypting.
			byte[] encrypted = Base64Utils.Decode(xmlValue);
			try {
				// The bytes are decoded with the platform default charset, the same one getBytes
				// uses when saving. A file written under another default charset may not read back
				// as it was saved.
				xmlValue = new String(cryptoObject.Decrypt(encrypted));
			} catch (CryptoFailedException e) {
				throw new FSIException("Cannot Decrypt",
						"Failed when decrypting setting value for setting " + name, e);
			}
		}
		// Values read from XML are flagged as coming from file for listeners.
		SetValueFromString(xmlValue, true);
	}

	/**
	 * Sets the value from a string. The string must be in a format that the Set
	 * method can turn into a proper Object form.
	 * 
	 * @param newValue
	 *            The value expressed as a string.
	 * @see #SetValue(Object)
	 */
	public final void SetValueFromString(String newValue) {
		SetValueFromString(newValue, false);
	}

	/**
	 * Internal method that sets the value from a string, states if it did come
	 * from file or not.
	 * 
	 * @param newValue
	 *            the value expressed as a string.
	 * @param FromFile
	 *            If the setting was set from file: true, set by user: false.
	 */
	private final void SetValueFromString(String newValue, boolean FromFile) {
		if (newValue == null) {
			newValue = "";
		}
		T oldValue = GetValue();
		// Equality is judged against toString of the current value, so a string that prints the
		// same as the current value is a no-op. A null input has become the empty string by this
		// point and is handed on to doSetValueFromString.
		if (newValue.equals(oldValue.toString())) {
			return;
		}
		doSetValueFromString(newValue);
		valueChanged(oldValue, GetValue(), FromFile);
	}

	/**
	 * Implemented by the specific setting type to properly set the value of the
	 * setting.
	 * 
	 * @param newValue
	 *            the new value to set.
	 */
	protected abstract void doSetValueFromString(String newValue);

	/**
	 * Determines if the setting is listening for value change events.
	 * 
	 * @return true if its listening else false.
	 */
	public boolean IsListeningForChanges() {
		return listeningForChanges.get();
	}

	/**
	 * Starts the setting listening for value change event. This is the default
	 * state of setting objects.
	 */
	public void StartListeningForChanges() {
		listeningForChanges.set(true);
	}

	/**
	 * Stops the setting listening for value change events, so listeners are
	 * not informed of changes until listening is started again.
	 */
	public void StopListeningForChanges() {
		listeningForChanges.set(false);
	}

	/**
	 * Internal method to raise the settingChanged events for each change
	 * listener.
	 * 
	 * @param OldValue
	 *            The old value of the setting.
	 * @param NewValue
	 *            The new value of the setting.
	 * @param FromFile
	 *            If the setting was set from file: true, set by user: false.
	 */
	private void valueChanged(final T OldValue, final T NewValue,
			final boolean FromFile) {
		// Listeners run on a new thread for each change, so SetValue returns before any listener
		// is called. The change date is stamped before that thread starts. Whether listening is on
		// is checked when the thread runs, not when the value changed.
		dateChanged.set(new DateTimeObject());
		Thread valueChangedThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Thread.currentThread().setName(
						"Value Changed for " + name + " Thread");
				if (listeningForChanges.get()) {
					ListIterator<SettingChangedListener<T>> iterator =
							new ArrayList<SettingChangedListener<T>>(listeners).listIterator();
					while (iterator.hasNext()) {
						try {
							iterator.next().SettingChanged(SettingObject.this,
									OldValue, NewValue, FromFile);
						} catch (Exception e) {
							// A failing listener is reported and the rest are still notified
							Thread.currentThread().getUncaughtExceptionHandler()
									.uncaughtException(Thread.currentThread(), e);
						}
					}
				}
			}
		});

		valueChangedThread.start();
	}

	/**
	 * Provides a {@link DateTimeObject} of when this value was last changed.
	 * 
	 * @return {@link DateTimeObject} of the last change.
	 */
	public final DateTimeObject GetDateChanged() {
		return dateChanged.get();
	}

	/**
	 * Attempts to locate the container node for this setting instance.
	 * 
	 * @param RootNode
	 *            The node to find the setting's node is a child of.
	 * @return the node or the parent node of this
	 *         {@link SettingObject}, null if cannot find it.
	 */
	private final Node findContainerNode(Node RootNode) {
		Node containerNode = RootNode;
		for (String containerName : xmlContainers) {
			NodeList possibleContainerNodes = containerNode.getChildNodes();
			Node foundNode = null;
			for (int contIdx = 0; contIdx < possibleContainerNodes.getLength(); contIdx++) {
				Node possibleContainerNode =
						possibleContainerNodes.item(contIdx);
				if (possibleContainerNode.getNodeName().equals(containerName)) {
					foundNode = possibleContainerNode;
					break;
				}
			}
			if (foundNode == null) {
				return null; // Couldn't find the node
			} else {
				containerNode = foundNode;
			}
		}
		// With no containers, RootNode itself is the container. Null comes back when any
		// container level is absent.
		if (containerNode == RootNode && xmlContainers.size() > 0) {
			return null; // Couldn't find the node
		} else {
			return containerNode;
		}
	}

	/**
	 * Attempts to locate the node that represents this setting in the XML
	 * document RootElement.
	 * 
	 * @param rootEle
	 *            The root element of the document that should contain this
	 *            setting's representational node.
	 * @return The Node object or null if cannot be found.
	 */
	final Node FindSettingNode(Element rootEle) {
		Node containerNode = findContainerNode(rootEle);
		if (containerNode == null) {
			return null;
		}
		Element containerEle = (Element) containerNode;
		// Get the possible settings node
		NodeList possibleNodes = containerEle.getChildNodes();
		if (possibleNodes == null || possibleNodes.getLength() == 0) {
			return null; // Could not find setting at all
		}
		// Find the right node, there could be settings of the same
		// name so must check the Attributes.
		for (int nodeIdx = 0; nodeIdx < possibleNodes.getLength(); nodeIdx++) {
			Node possibleNode = possibleNodes.item(nodeIdx);
			if (possibleNode.getNodeName().equals(name)) {
				NamedNodeMap attribs = possibleNode.getAttributes();
				if (attribs != null) {
					// The constructor puts "encrypted" into the map, so this is zero only after
					// ClearXMLAttributes. With only "encrypted" present, the loop below skips it
					// and the first name match is returned.
					int numOfAttributes = xmlAttributes.size();
					if (numOfAttributes == 0) {
						return possibleNode;
					}
					boolean attribsAreEqual = true;
					// Check all the attributes of the possible found node
					// against this setting's attributes
					Set<Entry<String, String>> attribSet =
							xmlAttributes.entrySet();
					Iterator<Entry<String, String>> attribIter =
							attribSet.iterator();
					while (attribIter.hasNext()) {
						Entry<String, String> settingAttrib =
								attribIter.next();
						// The encrypted flag in the file depends on whether encryption worked on
						// save, so it is not part of a setting's identity.
						if (settingAttrib.getKey().equals(XML_ATTR_ENC)) {
							// Ignore the encrypted attribs
							continue;
						}
						// Ignore the Date changed attributes - those won't ever
						// match
						if (settingAttrib.getKey().equals(XML_ATTR_DATE)) {
							continue;
						}

						// If the node's attributes are not the same as the
						// setting object's attributes
						Node fileAttrib =
								attribs.getNamedItem(settingAttrib.getKey());
						if (fileAttrib == null) {
							// node doesn't have the attribute the setting does
							attribsAreEqual = false;
							break;
						} else {
							// Compare the value of the two attributes
							if (!fileAttrib.getTextContent().equals(
									settingAttrib.getValue())) {
								// attribute values aren't the same
								attribsAreEqual = false;
								break;
							}
						}
					}
					if (attribsAreEqual) {
						return possibleNode;
					}
				}

			}
		}
		return null;
	}

	/**
	 * Internal.
	 * 
	 * @param RootNode
	 * @param ParentDoc
	 */
	void CreateAndAttachXMLNode(Node RootNode, Document ParentDoc) {
		// Get the node to hang the setting node from
		Node destinationContainer = createContainerNode(RootNode, ParentDoc);

		// The map is copied so the date and encrypted entries added for writing never end up in
		// the setting's own attributes.
		Map<String, String> attribs = new HashMap<String, String>();
		for (Entry<String, String> attrib : xmlAttributes.entrySet()) {
			attribs.put(attrib.getKey(), attrib.getValue());
		}
		if (usesDateAttrib.get()) {
			// The first save of a setting with no date stamps it with the current time.
			if (dateChanged.get() == null) {
				dateChanged.set(new DateTimeObject());
			}
			attribs.put(XML_ATTR_DATE, dateChanged.get().getSDATE3withTIME());
		}

		// This always overrides any "encrypted" value the user added. It becomes true only once
		// encryption and encoding have both succeeded.
		attribs.put(XML_ATTR_ENC, "false");
		String xmlValue = GetValueAsString();
		if (cryptoObject != null) {
			try {
				byte[] encData = cryptoObject.Encrypt(xmlValue.getBytes());
				xmlValue = Base64Utils.Encode(encData);
				attribs.put(XML_ATTR_ENC, "true");
			} catch (Exception e) {
				// If encryption fails, the plain value is written and the flag stays false, so
				// SetValueFromXML reads it back without decrypting.
				xmlValue = GetValueAsString();
			}
		}
		Element element = XMLUtils.CreateElement(name, xmlValue, attribs, ParentDoc);

		// The first same-named sibling whose attributes match (date and encrypted ignored) is
		// removed, so repeated saves replace the node rather than duplicating it. The new element
		// is always appended last, not put back at the old position.
		if (destinationContainer.hasChildNodes()) {
			NodeList kids = destinationContainer.getChildNodes();
			int oldNodeIdx = -1;
			for (int i = 0; i < kids.getLength(); i++) {
				Node node = kids.item(i);
				if (node.getNodeName().equals(name)) {
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element ele = (Element) node;
						boolean hasAllAttribs = true;
						for (String key : attribs.keySet()) {
							if (key.equals(XML_ATTR_DATE)) {
								continue;
							}
							if (key.equals(XML_ATTR_ENC)) {
								continue;
							}
							Attr attr = ele.getAttributeNode(key);
							if (attr == null) {
								hasAllAttribs = false;
								break;
							}
							if (!attr.getTextContent().equals(attribs.get(key))) {
								hasAllAttribs = false;
								break;
							}
						}
						if (hasAllAttribs) {
							oldNodeIdx = i;
							break;
						}
					}
				}
			}

			if (oldNodeIdx > -1) {
				destinationContainer.removeChild(kids.item(oldNodeIdx));
			}
		}
		destinationContainer.appendChild(element);
	}

	/**
	 * Sets the date back by 5 minutes.
	 */
	void SetDateBack5Minutes() {
		// With no date yet, the current time is used. Either way the stored date ends up 5 minutes
		// earlier, for example 12:03 becomes 11:58.
		Calendar cal;
		if (dateChanged.get() != null) {
			cal = dateChanged.get().getCalendar();
		} else {
			cal = Calendar.getInstance();
			dateChanged.set(new DateTimeObject());
		}
		cal.add(Calendar.MINUTE, -5);
		// The shifted calendar is written back through setCalendar.
		dateChanged.get().setCalendar(cal);
	}

	/**
	 * Creates the container node that this setting will be set to.
	 * 
	 * @return the node that is the container for the setting, null if no
	 *         container node was reached.
	 */
	private Node createContainerNode(Node RootNode, Document Doc) {
		// Create the destination node by traversing the tree of the root and
		// finding the last container node
		Node containerNode = RootNode;
		for (String containerName : xmlContainers) {
			NodeList possibleContainerNodes = containerNode.getChildNodes();
			Node foundNode = null;
			for (int contIdx = 0; contIdx < possibleContainerNodes.getLength(); contIdx++) {
				Node possibleContainerNode =
						possibleContainerNodes.item(contIdx);
				if (possibleContainerNode.getNodeName().equals(containerName)) {
					foundNode = possibleContainerNode;
					break;
				}
			}
			if (foundNode == null) {
				// Missing containers are created in list order, so after this loop the full path
				// exists. For example, ["a","b"] yields <a><b/></a> under RootNode.
				Node newNode = Doc.createElement(containerName);
				containerNode.appendChild(newNode);
				containerNode = newNode;
			} else {
				containerNode = foundNode;
			}
		}
		if (containerNode == RootNode && xmlContainers.size() > 0) {
			return null; // Couldn't reach a container node
		} else {
			return containerNode;
		}
	}

	@Override
	public final boolean equals(Object object) {
		// Value and containers play no part in equality; only name, attribute count, the date flag
		// and attribute names and values do. Because every setting starts with "encrypted" in its
		// map, two settings built the same way compare equal here.
		if (object instanceof SettingObject<?>) {
			SettingObject<?> testSetting = (SettingObject<?>) object;
			if (!testSetting.GetName().equals(name)) {
				return false;
			}
			if (testSetting.xmlAttributes.size() != xmlAttributes.size()) {
				return false;
			}
			if (testSetting.usesDateAttrib.get() != usesDateAttrib.get()) {
				return false;
			}
			// Every attribute must be present in both settings with the same value
			for (Entry<String, String> objAttrib : testSetting.xmlAttributes
					.entrySet()) {
				// A key present on only one side makes the settings unequal.
				if (!objAttrib.getValue().equals(
								xmlAttributes.get(objAttrib.getKey()))) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		StringBuilder bld = new StringBuilder();
		bld.append("Setting " + name);

		// Type and value are printed only when GetValue returns non-null.
		if (GetValue() != null) {
			bld.append(" - Type=" + ((GetValue()).getClass().getName()));
			bld.append(" - Value=" + (GetValueAsString()));
		} else {
			bld.append(" - Value is null");
		}
		if (usesDateAttrib.get()) {
			// With the date attribute on, a setting with no date yet shows "never loaded".
			String dateChangedStr = "never loaded";
			if (dateChanged.get() != null) {
				dateChangedStr = dateChanged.get().getSDATE3withTIME();
			}
			bld.append(" - Date Changed=" + dateChangedStr);
		}
		for (Entry<String, String> attrib : xmlAttributes.entrySet()) {
			bld.append(" - Attrib ");
			bld.append(attrib.getKey() + "=" + attrib.getValue());
		}
		bld.append(" - " + listeners.size() + " listeners");
		return bld.toString();
	}

	/**
	 * Static interface for when listening for a Setting's value changes.
	 * 
	 * @param <T>
	 *            the Type for the setting.
	 */
	public interface SettingChangedListener<T> {
		/**
		 * Fired when the value for a setting changes
		 * 
		 * @param Setting
		 *            the setting that changed
		 * @param OldValue
		 *            the old value
		 * @param NewValue
		 *            the new value
		 * @param FromFile
		 *            true if this setting was set from file, false if was set
		 *            from user.
		 */
		void SettingChanged(SettingObject<T> Setting, T OldValue, T NewValue,
				boolean FromFile);
	}
}
