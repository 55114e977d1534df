// Stand-in for the Leonids particle library, which no registry here serves: a renderer, so the
// builder calls only return the system, and it draws nothing.
package com.plattysoft.leonids;

import android.app.Activity;
import android.view.View;

public class ParticleSystem {
	public ParticleSystem(Activity activity, int maxParticles, int drawableRedId, long timeToLive) {
	}

	public ParticleSystem setSpeedByComponentsRange(float speedMinX, float speedMaxX, float speedMinY, float speedMaxY) {
		return this;
	}

	public ParticleSystem setAcceleration(float acceleration, int angle) {
		return this;
	}

	public ParticleSystem setInitialRotationRange(int minAngle, int maxAngle) {
		return this;
	}

	public ParticleSystem addModifier(Object modifier) {
		return this;
	}

	public ParticleSystem setStartTime(int time) {
		return this;
	}

	public void emit(View emitter, int particlesPerSecond) {
	}

	public void updateEmitPoint(int emitterX, int emitterY) {
	}
}
