/*
 * Stand-in for the engine's CRF learning rate: the regularization C, the initial rate eta0 and its
 * decay alpha of the trainer's updates, each step's rate being eta0 / (1 + alpha * step).
 */
package com.ibm.dltj.gloss;

import com.ibm.dltj.Gloss;

public class CRFLearningRate extends Gloss {

	private double c;
	private double eta0;
	private double alpha;

	public CRFLearningRate() {
		reset();
	}

	/** Back to the defaults: C 0, eta0 1, alpha 0 (a perceptron). */
	public void reset() {
		c = 0;
		eta0 = 1;
		alpha = 0;
	}

	public void C(double c) {
		this.c = c;
	}

	public void eta0(double eta0) {
		this.eta0 = eta0;
	}

	public void alpha(double alpha) {
		this.alpha = alpha;
	}

	public double getC() {
		return c;
	}

	/** The rate of an update step. */
	public double rate(long step) {
		return eta0 / (1 + alpha * step);
	}

	@Override
	public String toString() {
		return c + " " + eta0 + " " + alpha;
	}
}
