package com.cydatro.chrono.hci;

import com.cydatro.hci.XMLAttributes;
import com.cydatro.hci.XMLMarshallable;
import com.cydatro.hci.XMLOutputter;

import java.util.Date;
import java.util.Vector;

/**
 * Modele pour les descriptions chronologiques
 */
public class ChronologyModel implements XMLMarshallable {

	//--------------------------------------------------------------------
	// Attributs
	//--------------------------------------------------------------------
	
	/** liste des periodes avec l'element correspondant */
	private Vector<PeriodObjectModel> periodObjects;
	
	//--------------------------------------------------------------------
	// Constructeur
	//--------------------------------------------------------------------
	
	/**
	 * Constructeur vide
	 */
	public ChronologyModel() {
		super();
		periodObjects = new Vector<PeriodObjectModel>();
	}
	
	//--------------------------------------------------------------------
	// Methodes
	//--------------------------------------------------------------------
		
	/**
	 * Fourni l'element valide sur une date donnee
	 * @param date date demandee
	 * @return l'element valide sur cette date
	 */
	public XMLMarshallable get(Date date) {
		
		// Recuperation de la periode qui contient la date
		PeriodObjectModel po = getPeriod(date);
		
		// Retour de l'objet valide sur cette periode
		if (po != null) {
			return po.getElement();
		} else {
			return null;
		}
	}
	
	/**
	 * Fourni la periode contenant la date demandee
	 * @param date date demandee
	 * @return la periode contenant la date, ou null si aucune
	 */
	public PeriodObjectModel getPeriod(Date date) {
		// A null date matches nothing, even a fully unbounded period.
		if (date == null) {
			return null;
		}
		
		// Periods are scanned in list order and the first match wins, so overlapping periods
		// resolve to the earliest added. Start is inclusive and end is exclusive.
		for (int i = 0; i < periodObjects.size(); i++) {
			PeriodObjectModel po = periodObjects.elementAt(i);
			// A null start means no lower bound, and a null end means no upper bound.
			if (po.getStart() == null) {
				if ((po.getEnd() == null) || (date.before(po.getEnd()))) {
					return po;
				}
			} else {
				if ((!date.before(po.getStart())) && ((po.getEnd() == null) || date.before(po.getEnd()))) {
					return po;
				}
			}
		}
		return null;
	}
	
	/**
	 * Provide the period objects
	 * @return the period objects
	 */
	public Vector<PeriodObjectModel> getPeriods() {
		// This is the live vector, so changes to it change what get and getPeriod find.
		return periodObjects;
	}

	//--------------------------------------------------------------------
	// Traitement XML
	//--------------------------------------------------------------------
	
	/*
	 * (non-Javadoc)
	 * @see com.cydatro.hci.XMLMarshallable#setAttributes(com.cydatro.hci.XMLAttributes)
	 */
	public void setAttributes(XMLAttributes atts) {
	}

	/*
	 * (non-Javadoc)
	 * @see com.cydatro.hci.XMLMarshallable#addChild(java.lang.String, com.cydatro.hci.XMLMarshallable)
	 */
	public void addChild(String name, XMLMarshallable obj) {
		if ("period".equals(name)) {
			// Children with any other name are dropped. A "period" child that is not a
			// PeriodObjectModel throws ClassCastException.
			periodObjects.addElement((PeriodObjectModel)obj);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.cydatro.hci.XMLMarshallable#addCharacterData(java.lang.String)
	 */
	public void addCharacterData(String s) {
	}

	/*
	 * (non-Javadoc)
	 * @see com.cydatro.hci.XMLMarshallable#marshal(com.cydatro.hci.XMLOutputter)
	 */
	public void marshal(XMLOutputter output) {
		// Periods are written in list order, which becomes the lookup order when the XML is read
		// back.
		output.startTag("chronology");
		for (int i = 0; i < periodObjects.size(); i++) {
			periodObjects.elementAt(i).marshal(output);
		}
		output.endTag("chronology");
	}

}
