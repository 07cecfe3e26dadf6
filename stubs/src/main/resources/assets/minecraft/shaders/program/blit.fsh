// Stand-in for Minecraft 1.21.1: the blit fragment shader that post effects name (checked to exist, never compiled).
#version 150

uniform sampler2D DiffuseSampler;
uniform vec4 ColorModulate;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    fragColor = texture(DiffuseSampler, texCoord) * ColorModulate;
}
