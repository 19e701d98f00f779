package com.cydatro.chrono.hci;

import java.util.Date;

/**
 * Modele pour la representation d'une periode qui contient un element
 */
public interface IPeriodObjectModel {
	
	//--------------------------------------------------------------------
	// Methodes
	//--------------------------------------------------------------------
	
		/**
		 * @return the start
		 */
		public Date getStart();

		/**
		 * @param start the start to set
		 */
		public void setStart(Date start); 

		/**
		 * @return the end
		 */
		public Date getEnd();

		/**
		 * @param end the end to set
		 */
		public void setEnd(Date end); 

}
