#version 150

uniform sampler2D DiffuseSampler;

uniform vec2 Center;
uniform float Strength;
uniform float Time;
uniform float Pulse;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    vec2 offset = texCoord - Center;
    // The heartbeat squeezes the picture towards the centre and darkens the edges in red.
    vec2 uv = Center + offset * (1.0 - Pulse * 0.02);
    vec3 color = texture(DiffuseSampler, uv).rgb;
    float edge = smoothstep(0.2, 0.75, length(offset)) * clamp(Strength, 0.0, 1.0);
    float flicker = 0.9 + 0.1 * sin(Time * 6.2831853);
    vec3 blood = vec3(color.r * 0.6 + 0.35, color.g * 0.15, color.b * 0.15);
    color = mix(color, blood, clamp(Strength * 0.5 + edge * flicker, 0.0, 1.0));
    fragColor = vec4(color * (1.0 - edge * 0.6), 1.0);
}
