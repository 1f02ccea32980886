/*
 * Sorts model lists in place and returns the same list object. Tweets are ordered newest first.
 * Events are ordered by date and playlist entries by hour, both ascending. Callers pass an untyped
 * Object, which must be a List of the named model type.
 */
package com.quamevan.baseapplication.util;

import com.quamevan.baseapplication.model.EventoDate;
import com.quamevan.baseapplication.model.PlayList;
import com.quamevan.baseapplication.model.Twitter;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ArraySort {


	public final static <T> Object ordenarTwittersPorData(Object obj) {
		// The cast is unchecked, so only a non-List fails here. Elements of the wrong type throw
		// ClassCastException later, inside compare.
		List<? extends Twitter> lista = (List<? extends Twitter>) obj;
		Collections.sort(lista, new Comparator<Object>() {
			@Override
			public int compare(Object a, Object b) {
				Twitter pA = (Twitter) a;
				Twitter pB = (Twitter) b;
				// The operands are swapped (b against a), which gives descending order, so the
				// newest tweet comes first.
				return pB.getDateObject().compareTo(pA.getDateObject());
			}
		});
		
		return lista;
	}
	
	public final static <T> Object ordenarEventosPorData(Object obj) {
		List<? extends EventoDate> lista = (List<? extends EventoDate>) obj;
		Collections.sort(lista, new Comparator<Object>() {
			@Override
			public int compare(Object a, Object b) {
				EventoDate pA = (EventoDate) a;
				EventoDate pB = (EventoDate) b;
				// Compared a against b, so the earliest event comes first, the opposite of the
				// tweet order.
				return pA.getDate().compareTo(pB.getDate());
			}
		});
		
		return lista;
	}

	public final static <T> Object ordenarPlayListPorHora(Object obj) {
		List<? extends PlayList> lista = (List<? extends PlayList>) obj;
		Collections.sort(lista, new Comparator<Object>() {
			@Override
			public int compare(Object a, Object b) {
				PlayList pA = (PlayList) a;
				PlayList pB = (PlayList) b;
				return pA.getHora().compareTo(pB.getHora());
			}
		});

		// Collections.sort reorders the list passed in, so callers may also keep using their own
		// reference.
		return lista;
	}
}
