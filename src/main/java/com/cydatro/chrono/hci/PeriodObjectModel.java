package com.cydatro.chrono.hci;

import com.cydatro.hci.XMLAttributes;
import com.cydatro.hci.XMLMarshallable;
import com.cydatro.hci.XMLOutputter;

import java.util.Date;

/**
 * Modele pour la representation d'une periode qui contient un element
 */
public class PeriodObjectModel implements XMLMarshallable, IPeriodObjectModel{
	
	//--------------------------------------------------------------------
	// Attributs
	//--------------------------------------------------------------------
	
		/** identifiant de version pour la serialisation */
		static final long serialVersionUID = 1L;

		/** date de debut de la periode (inclue) peut etre null */
		private Date start;
		
		/** date de fin de la periode (exclue) peut etre null */
		private Date end;
		
		/** element concern par la periode */
		private XMLMarshallable element;
		
	//--------------------------------------------------------------------
	// Constructeurs
	//--------------------------------------------------------------------
	
		/**
		 * Constructeur vide
		 */
		public PeriodObjectModel() {
			// All fields stay null until setAttributes and addChild fill them during XML reading.
			super();
		}
		
		/**
		 * Constructeur d'une periode entre deux dates et avec l'element valable durant la periode
		 * @param start date de debut de la periode (incluse)
		 * @param end date de fin de la periode (exclue)
		 * @param element element valable sur cette periode
		 */
		public PeriodObjectModel(Date start, Date end, XMLMarshallable element) {
			super();
			this.start = start;
			this.end = end;
			this.element = element;
		}
		
	//--------------------------------------------------------------------
	// Accesseurs et mutateurs
	//--------------------------------------------------------------------
		
	/**
	 * @return the start
	 */
	public Date getStart() {
		return start;
	}

	/**
	 * @param start the start to set
	 */
	public void setStart(Date start) {
		this.start = start;
	}

	/**
	 * @return the end
	 */
	public Date getEnd() {
		return end;
	}

	/**
	 * @param end the end to set
	 */
	public void setEnd(Date end) {
		this.end = end;
	}

	/**
	 * @return the element
	 */
	public XMLMarshallable getElement() {
		return element;
	}

	/**
	 * @param element the element to set
	 */
	public void setElement(XMLMarshallable element) {
		this.element = element;
	}

	//--------------------------------------------------------------------
	// Traitement XML
	//--------------------------------------------------------------------
	
	/*
	 * (non-Javadoc)
	 * @see com.cydatro.hci.XMLMarshallable#setAttributes(com.cydatro.hci.XMLAttributes)
	 */
	public void setAttributes(XMLAttributes atts) {
		// The attribute names must stay the same as those written in marshal, or a written period
		// reads back without its bounds.
		start = atts.getDateValue("start");
		end = atts.getDateValue("end");
	}

	/*
	 * (non-Javadoc)
	 * @see com.cydatro.hci.XMLMarshallable#addChild(java.lang.String, com.cydatro.hci.XMLMarshallable)
	 */
	public void addChild(String name, XMLMarshallable obj) {
		// Every child replaces the element whatever its name, so only the last child read is kept.
		element = obj;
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
		output.startTag("period");
		output.addDateTimeAttribute("start", start);
		output.addDateTimeAttribute("end", end);
		// A null element writes a period with bounds only, and reading it back leaves the element
		// null.
		if (element != null) {
			element.marshal(output);
		}
		output.endTag("period");
	}

}
